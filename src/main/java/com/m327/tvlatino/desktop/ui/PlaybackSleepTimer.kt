/*
 * Counts down to a pause. arm stores an absolute deadline, remainingMs reads it against the
 * injected clock, and a caller polling takeExpiry gets a single true at the deadline.
 */
package com.m327.tvlatino.desktop.ui

/**
 * Countdown for pausing playback. The remaining time is always derived from
 * the deadline — never from ticks — so hibernation or a skipped tick can't
 * drift the expiry.
 */
class PlaybackSleepTimer(private val clock: () -> Long) {
    private var deadline: Long? = null

    fun arm(minutes: Int) {
        require(minutes in choices)
        // For example, arm(90) sets the deadline 5,400,000 ms after now; any value outside choices
        // makes require throw IllegalArgumentException.
        deadline = clock() + minutes * 60_000L
    }

    fun cancel() {
        deadline = null
    }

    fun remainingMs(): Long? = deadline?.let { (it - clock()).coerceAtLeast(0) }

    /**
     * True exactly once when the countdown reaches zero; the timer disarms
     * itself so repeated checks never report a second expiry.
     */
    fun takeExpiry(): Boolean {
        val left = remainingMs() ?: return false
        if (left != 0L) return false
        cancel()
        return true
    }

    companion object {
        val choices = listOf(30, 60, 90, 120)
    }
}
