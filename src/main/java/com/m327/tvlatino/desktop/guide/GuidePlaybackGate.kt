/*
 * Gates playback from guide clicks in two steps. request records one pending channel id, and take
 * consumes it, re-checking the permitted set and the playing flag at that later moment. pending is
 * Compose state, so readers recompose when it changes.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The gate that decides whether a guide click may play.
 *
 * [request] is the only way in: it refuses while playback is running or another
 * request is pending ([suspended]), and for channels that are not permitted.
 * [take] checks the pending channel again before handing it out.
 */
class GuidePlaybackGate {

    /** The channel id waiting to be played, readable without taking it. */
    var pending: Int? by mutableStateOf<Int?>(null)
        private set

    /** Whether new requests are refused: something is playing or a request is pending. */
    fun suspended(playing: Boolean): Boolean = playing || pending != null

    /**
     * Whether playback of [id] may begin.
     *
     * Records the request only when it is permitted.
     */
    fun request(id: Int, permitted: Set<Int>, playing: Boolean): Boolean {
        // A second click while one request is pending is refused, so at most one id waits.
        if (suspended(playing) || id !in permitted) return false
        pending = id
        return true
    }

    /**
     * Clears the pending request and returns its id if it may still play, or `null`.
     */
    fun take(permitted: Set<Int>, playing: Boolean): Int? {
        val id = pending
        // pending is cleared before the checks, so a refused take still drops the request and the
        // gate no longer stays suspended.
        pending = null
        if (id == null || playing || id !in permitted) return null
        return id
    }
}
