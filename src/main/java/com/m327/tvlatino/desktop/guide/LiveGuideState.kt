/*
 * Holds Compose-observable selection state for the live guide (category, search query, channel,
 * time anchor, page and cursor) plus three caches of listing results. Each cache is built from a
 * number and a function that picks an expiry in milliseconds from the cached result, with null or
 * empty results expiring sooner.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.m327.tvlatino.desktop.api.EpgListing

class LiveGuideState {
    var category by mutableStateOf("__all__")
    var query by mutableStateOf("")
    var channelId by mutableStateOf<Int?>(null)
    var anchor by mutableStateOf<Long?>(null)
    var page by mutableStateOf<Long?>(null)
    var cursor by mutableStateOf<Long?>(null)

    // Empty results expire sooner so they are retried earlier.
    val xml = GuideCache<Unit, GuideResult<Map<String, List<EpgListing>>>>(1) {
        if (it.value.isNullOrEmpty()) 60_000L else 1_200_000L
    }
    val short = GuideCache<Int, GuideResult<List<EpgListing>>>(200) {
        if (it.value.isNullOrEmpty()) 60_000L else 120_000L
    }
    val day = GuideCache<Int, GuideResult<List<EpgListing>>>(64) {
        if (it.value.isNullOrEmpty()) 120_000L else 300_000L
    }
}
