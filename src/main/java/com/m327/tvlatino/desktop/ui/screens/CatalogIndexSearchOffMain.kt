/*
 * Runs catalog lookups away from the caller's thread.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.ui.catalog.CatalogSearchIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Searches the index on the default dispatcher, with no limit on the number of results.
internal suspend fun <T> CatalogSearchIndex<T>.findOffMain(wanted: String) = withContext(Dispatchers.Default) {
    // The context passed is the Default-dispatched one inside withContext, including its Job.
    find(wanted, Int.MAX_VALUE, coroutineContext)
}
