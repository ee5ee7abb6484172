/*
 * Picking a draft playback mode also resets the draft cache to that mode's default milliseconds,
 * which discards any cache value set for the previous mode.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

internal class DraftModeChanged(
    private val draftMode: MutableState<VlcPlaybackMode>,
    private val draftCache: MutableState<Int>,
) : (VlcPlaybackMode) -> Unit {
    override fun invoke(mode: VlcPlaybackMode) {
        draftMode.value = mode
        draftCache.value = mode.defaultMs
    }
}

internal fun draftModeChanged(draftMode: MutableState<VlcPlaybackMode>, draftCache: MutableState<Int>) =
    DraftModeChanged(draftMode, draftCache)
