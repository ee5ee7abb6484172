/*
 * Stores a new draft cache value exactly as given and leaves the draft mode unchanged.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

internal class DraftCacheChanged(
    private val draftCache: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(cacheMs: Int) {
        draftCache.value = cacheMs
    }
}
