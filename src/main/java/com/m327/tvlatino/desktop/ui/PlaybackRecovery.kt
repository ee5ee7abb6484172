/*
 * Decides when a player should reconnect. The caller calls begin on open, feeds every player
 * signal to observe, and polls takeRetry, reopening when it returns true. Only STARTING, PLAYING
 * and RETRY_WAIT react to signals, so after a pause, ENDED or EXHAUSTED nothing changes until
 * begin. Times come from the injected clock in milliseconds.
 */
package com.m327.tvlatino.desktop.ui

/**
 * Playback recovery state machine: tracks startup time, cuts and reconnects,
 * and schedules retries for live sources with growing delays until the
 * retry budget is spent.
 */
class PlaybackRecovery(
    private val live: Boolean,
    private val clock: () -> Long,
) {
    var phase: PlaybackPhase = PlaybackPhase.IDLE
        private set

    /** Consecutive recovery attempts since the last stable period. */
    var attempts = 0
        private set

    /** Retries taken so far. */
    var retries = 0
        private set

    /** Time from open to the first frame; null until the first frame. */
    var startupMs: Long? = null
        private set

    /** Real cuts: mid-playback failures after startup had been reached. */
    var cuts = 0
        private set

    private var openedAt: Long? = null
    private var openedAttempt = 0L
    private var lastProgress: Long? = null
    private var stableSince: Long? = null
    private var retryAt: Long? = null
    private var interrupted = false

    /** Open (or reopen) the resource. */
    fun begin() {
        val now = clock()
        if (openedAt == null) openedAt = now
        openedAttempt = now
        lastProgress = null
        stableSince = null
        retryAt = null
        phase = PlaybackPhase.STARTING
    }

    /** Manual pause freezes the stall clock; it is not a cut. */
    fun pause() {
        phase = PlaybackPhase.PAUSED
        stableSince = null
        retryAt = null
    }

    fun observe(signal: PlaybackSignal) {
        if (phase !in activePhases) return
        val now = clock()
        if (signal == PlaybackSignal.PROGRESS) {
            // Startup is measured from the first begin, not the latest reopen, so retries before
            // the first frame add to it.
            if (startupMs == null) startupMs = now - (openedAt ?: now)
            interrupted = false
            phase = PlaybackPhase.PLAYING
            retryAt = null
            // A gap over 4.5 s between progress signals restarts the stability window; e.g.
            // progress at 10 s and then at 16 s makes 16 s the new start.
            if (lastProgress == null || now - lastProgress!! > 4500 || stableSince == null) stableSince = now
            lastProgress = now
            // The retry budget comes back only after 60 s of progress with no gap over 4.5 s.
            if (now - checkNotNull(stableSince) >= 60_000) attempts = 0 // real stability
            return
        }
        if (phase == PlaybackPhase.RETRY_WAIT) return
        // A live source stalls 30 s after the last begin if it has made no progress, or 15 s after
        // the last progress signal. WAITING leads to recovery only through this check, and
        // on-demand sources never stall.
        val timeout = if (lastProgress == null) 30_000L else 15_000L
        val broken = signal == PlaybackSignal.FAILED
        val stalled = live && now - (lastProgress ?: openedAttempt) >= timeout
        if (!broken && !stalled) return
        stableSince = null
        if (!live) { // On-demand ends; it is not an exhaustion.
            phase = PlaybackPhase.ENDED
            return
        }
        // Count one cut per interruption once playback had started.
        if (startupMs != null && !interrupted) {
            interrupted = true
            cuts++
        }
        // Attempts index the delays: attempt 0 waits 3 s, attempt 1 waits 10 s, attempt 2 waits 30
        // s, and a failure with attempts at 3 ends in EXHAUSTED.
        if (attempts == retryDelays.size) {
            phase = PlaybackPhase.EXHAUSTED
        } else {
            retryAt = now + retryDelays[attempts]
            phase = PlaybackPhase.RETRY_WAIT
        }
    }

    fun remainingRetryMs(): Long? =
        retryAt?.let { (it - clock()).coerceAtLeast(0) }

    /** Returns true once when the scheduled retry is due (caller reopens). */
    fun takeRetry(): Boolean {
        if (phase != PlaybackPhase.RETRY_WAIT) return false
        // Fires only once the delay has fully elapsed; attempts and retries grow here, not when
        // the failure is observed.
        if (remainingRetryMs() != 0L) return false
        retryAt = null
        phase = PlaybackPhase.STARTING
        attempts += 1
        retries += 1
        return true
    }

    /** Restarts the retry budget. */
    fun resetBudget() {
        attempts = 0
    }

    private companion object {
        val activePhases = setOf(
            PlaybackPhase.STARTING,
            PlaybackPhase.PLAYING,
            PlaybackPhase.RETRY_WAIT,
        )
        val retryDelays = longArrayOf(3_000, 10_000, 30_000)
    }
}
