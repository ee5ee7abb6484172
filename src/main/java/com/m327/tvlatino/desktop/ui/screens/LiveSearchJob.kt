/*
 * Loads the full live stream list for search by calling the API with the stored user and pass, run
 * through searchCatalogFetch, and returns its result.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.data.Credentials
import kotlinx.coroutines.CoroutineScope

internal class LiveSearchJob(private val api: XtreamApi, private val credentials: Credentials) {
    suspend fun CoroutineScope.invoke(): List<LiveStream> = searchCatalogFetch {
        api.liveStreams(credentials.user, credentials.pass, null)
    }
}
