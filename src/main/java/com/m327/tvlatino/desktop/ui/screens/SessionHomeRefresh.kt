/*
 * Packages a catalog refresh as a no-argument callback, so UI code can trigger it without holding
 * the mutex, session or state holders itself. Each call launches a coroutine in the given scope
 * that passes all of them to refreshCatalogNow.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

internal class SessionHomeRefresh(
    private val scope: CoroutineScope,
    private val catalogMutex: Mutex,
    private val session: Prefs.Session,
    private val catalogFlow: MutableStateFlow<Catalog?>,
    private val catalogRefreshing: MutableState<Boolean>,
    private val catalogFetchedAt: MutableState<Long>,
    private val catalogLoading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Returns at once without waiting for the refresh. Repeated calls start separate
        // coroutines that share the same mutex and state.
        scope.launch {
            refreshCatalogNow(
                catalogMutex,
                session,
                catalogFlow,
                catalogRefreshing,
                catalogFetchedAt,
                catalogLoading
            )
        }
    }
}
