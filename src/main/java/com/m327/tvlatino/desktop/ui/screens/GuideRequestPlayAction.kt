/*
 * Function object that requests playback of one guide row through the gate. It makes the same call
 * as RequestPlayAction.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate

internal class GuideRequestPlayAction(
    private val row: LiveStream,
    private val gate: GuidePlaybackGate,
    private val permitted: Map<Int, LiveStream>,
    private val playbackActive: Boolean,
) : () -> Unit {
    override fun invoke() = liveTvRequestPlay(gate, permitted, playbackActive, row)
}
