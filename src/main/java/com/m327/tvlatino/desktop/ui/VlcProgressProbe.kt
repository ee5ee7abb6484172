/*
 * Decides whether playback is really advancing from successive samples of play state, time and
 * picture/audio counters. Call reset() before a new stream. Each observe() compares its sample
 * with the previous one, then stores it as the new baseline.
 */
package com.m327.tvlatino.desktop.ui

class VlcProgressProbe {
    private var lastTime = -1L
    private var lastPictures: Int? = null
    private var lastAudio: Int? = null
    private var hasVideo = false
    private var hasAudio = false

    fun reset() {
        lastTime = -1L
        lastPictures = null
        lastAudio = null
        hasVideo = false
        hasAudio = false
    }

    fun observe(
        playing: Boolean,
        time: Long,
        pictures: Int?,
        audio: Int?,
    ): Boolean {
        val videoProgress = pictures != null && pictures > (lastPictures ?: 0)
        val audioProgress = audio != null && audio > (lastAudio ?: 0)
        hasVideo = hasVideo || (pictures ?: 0) > 0
        hasAudio = hasAudio || (audio ?: 0) > 0
        val timedProgress = time > 0 && time > lastTime
        // Once any picture has been seen, only picture growth counts, else audio growth, else
        // time. For example, pictures 10 then 10 give false even if time grew.
        val progressed = playing && when {
            hasVideo -> videoProgress
            hasAudio -> audioProgress
            else -> timedProgress
        }
        lastTime = time
        pictures?.let { lastPictures = it }
        audio?.let { lastAudio = it }
        return progressed
    }
}
