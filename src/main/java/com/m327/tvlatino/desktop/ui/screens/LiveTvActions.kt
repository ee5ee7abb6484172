/*
 * The Live TV tab's row actions: asking the playback gate to play a channel, picking a channel in
 * the guide state and reading the favorites blob out of its state holder.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.State
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.FavoritesBlob
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate
import com.m327.tvlatino.desktop.guide.LiveGuideState

/** Records [row] as the gate's pending channel when it is permitted and nothing plays or waits. */
internal fun liveTvRequestPlay(gate: GuidePlaybackGate, permitted: Map<Int, LiveStream>, playbackActive: Boolean, row: LiveStream) {
    gate.request(row.stream_id, permitted.keys, playbackActive)
}

/** Selects the channel [streamId] while the tab is enabled. */
internal fun liveTvPick(enabled: Boolean, state: LiveGuideState, streamId: Int) {
    if (enabled) state.channelId = streamId
}

internal fun liveTvFavorites(favorites: State<FavoritesBlob>): FavoritesBlob = favorites.value
