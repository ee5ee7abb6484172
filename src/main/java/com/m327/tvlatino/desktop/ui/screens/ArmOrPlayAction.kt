/*
 * Handles a press on a guide row with a two-step rule. The armed channel id lives in shared
 * mutable state that all rows of the list read and write.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate
import com.m327.tvlatino.desktop.guide.LiveGuideState

internal class ArmOrPlayAction(
    private val enabled: Boolean,
    private val row: LiveStream,
    private val selected: LiveStream?,
    private val armed: MutableState<Int?>,
    private val gate: GuidePlaybackGate,
    private val permitted: Map<Int, LiveStream>,
    private val playbackActive: Boolean,
    private val state: LiveGuideState,
) : () -> Unit {
    override fun invoke() {
        // Arm-then-play: pressing the channel that is already armed and
        // selected requests playback; otherwise the press arms and picks
        // this channel.
        val armedId = armed.value
        // Both armed and selected must match the row, so if the selection moved after arming, the
        // press re-arms instead of playing.
        if (enabled && armedId != null && armedId == row.stream_id && selected?.stream_id == row.stream_id) {
            // Clearing the armed id means the next press on the same row arms it again rather than
            // requesting a second playback.
            armed.value = null
            liveTvRequestPlay(gate, permitted, playbackActive, row)
        } else if (enabled) {
            // Example: with armed 5, a press on row 7 sets armed to 7 and picks 7. A later press
            // on 7, once 7 is selected, plays it.
            armed.value = row.stream_id
            liveTvPick(enabled, state, row.stream_id)
        }
    }
}
