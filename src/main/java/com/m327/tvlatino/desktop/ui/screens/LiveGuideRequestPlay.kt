/*
 * Adapts liveTvRequestPlay to a per-stream handler whose gate, permitted map and playback flag are fixed
 * at construction, so each call supplies only the stream.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate

internal class LiveGuideRequestPlay(
    private val gate: GuidePlaybackGate, private val permitted: Map<Int, LiveStream>,
    private val playbackActive: Boolean,
) : (LiveStream) -> Unit {
    override fun invoke(stream: LiveStream) {
        liveTvRequestPlay(gate, permitted, playbackActive, stream)
    }
}
