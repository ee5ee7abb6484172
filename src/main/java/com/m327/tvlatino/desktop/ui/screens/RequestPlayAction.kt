/*
 * Function object that asks the playback gate to play one row, passing the permitted-channel map
 * and the current playback flag.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate

internal class RequestPlayAction(
    private val row: LiveStream,
    private val gate: GuidePlaybackGate,
    private val permitted: Map<Int, LiveStream>,
    private val playbackActive: Boolean,
) : () -> Unit {
    override fun invoke() = liveTvRequestPlay(gate, permitted, playbackActive, row)
}
