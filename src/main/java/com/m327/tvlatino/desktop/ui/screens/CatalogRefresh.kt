/*
 * One catalog refresh for a session. It opens a CatalogCache write generation before it waits for
 * the mutex, so a refresh asked for later (or a cache clear) makes this one's save a no-op. Under
 * the mutex it loads live, movies and series progressively, showing each section in catalogFlow as
 * it arrives, and saves the result only when all three sections arrived and its job still runs.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.CatalogCache
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.loadCatalogProgressive
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal suspend fun refreshCatalogNow(
    catalogMutex: Mutex,
    session: Prefs.Session,
    catalogFlow: MutableStateFlow<Catalog?>,
    catalogRefreshing: MutableState<Boolean>,
    catalogFetchedAt: MutableState<Long>,
    catalogLoading: MutableState<Boolean>,
    api: XtreamApi = XtreamClient.create(session.credentials.server),
) {
    // Null when the session is no longer the active one: nothing to refresh for it.
    val refresh = CatalogCache.begin(session) ?: return
    catalogMutex.withLock {
        catalogRefreshing.value = true
        try {
            val progressive = MutableStateFlow(catalogFlow.value ?: Catalog())
            val complete = coroutineScope {
                val shown = launch { progressive.collect { catalogFlow.value = it } }
                loadCatalogProgressive(session.credentials, progressive, api).also { shown.cancel() }
            }
            catalogFlow.value = progressive.value
            if (complete) {
                CatalogCache.save(refresh, progressive.value, CatalogJobNotFinished(currentCoroutineContext()[Job]))
                    ?.let { catalogFetchedAt.value = it }
            }
        } finally {
            catalogRefreshing.value = false
            catalogLoading.value = false
        }
    }
}
