/*
 * Loads the full series list for search by calling the API with the stored user and pass, run
 * through searchCatalogFetch, and returns its result.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.data.Credentials
import kotlinx.coroutines.CoroutineScope

internal class SeriesSearchJob(private val api: XtreamApi, private val credentials: Credentials) {
    suspend fun CoroutineScope.invoke(): List<SeriesItem> = searchCatalogFetch {
        api.series(credentials.user, credentials.pass, null)
    }
}
