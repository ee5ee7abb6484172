/*
 * Job 14, live reconnect: the rules PlayerSession's tick applies through PlaybackRecovery and
 * VlcProgressProbe (delays of 3, 10 and 30 s, then no signal; cuts and retries counted for the
 * diagnostics; stalls; the budget back after a minute of steady play), and the .ts fallback of HLS.
 */
package com.m327.tvlatino.desktop.ui

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PlaybackRecoveryTest {
    private var now = 0L
    private val probe = VlcProgressProbe()
    private var pictures = 0
    private var mediaMs = 0L

    /** One tick as the player runs it: frames shown (or not) turn into the signal. */
    private fun tick(recovery: PlaybackRecovery, advanceMs: Long, frame: Boolean = true) {
        now += advanceMs
        if (frame) {
            pictures++
            mediaMs += advanceMs
        }
        recovery.observe(if (probe.observe(true, mediaMs, pictures, null)) PlaybackSignal.PROGRESS else PlaybackSignal.WAITING)
    }

    @Test
    fun liveCutReconnectsWithGrowingDelaysThenGivesUp() {
        val recovery = PlaybackRecovery(true) { now }
        recovery.begin()
        tick(recovery, 1200)
        assertEquals(PlaybackPhase.PLAYING, recovery.phase)
        assertEquals(1200L, recovery.startupMs)
        for (delay in listOf(3_000L, 10_000L, 30_000L)) {
            recovery.observe(PlaybackSignal.FAILED)
            assertEquals(PlaybackPhase.RETRY_WAIT, recovery.phase)
            now += delay - 1
            assertFalse(recovery.takeRetry())
            now += 1
            assertTrue(recovery.takeRetry())
            assertFalse(recovery.takeRetry())
            recovery.begin()
        }
        recovery.observe(PlaybackSignal.FAILED)
        assertEquals(PlaybackPhase.EXHAUSTED, recovery.phase)
        // One interruption however many reconnects it took.
        assertEquals(1, recovery.cuts)
        assertEquals(3, recovery.retries)
        assertTrue(playbackDiagnostic(true, VlcPlaybackMode.NORMAL, 3000, recovery, VlcCounters()).contains("Cortes: 1 · Reconexiones: 3"))
    }

    @Test
    fun stallsAndSteadyPlay() {
        val recovery = PlaybackRecovery(true) { now }
        recovery.begin()
        // No first frame within 30 s is a stall; once playing, 15 s without frames is one.
        tick(recovery, 29_999, frame = false)
        assertEquals(PlaybackPhase.STARTING, recovery.phase)
        tick(recovery, 1, frame = false)
        assertEquals(PlaybackPhase.RETRY_WAIT, recovery.phase)
        now += 3_000
        assertTrue(recovery.takeRetry())
        recovery.begin()
        tick(recovery, 500)
        tick(recovery, 15_000, frame = false)
        assertEquals(PlaybackPhase.RETRY_WAIT, recovery.phase)
        now += 10_000
        assertTrue(recovery.takeRetry())
        recovery.begin()
        // A minute of frames at most 4.5 s apart gives the whole budget back: the next wait is 3 s again.
        repeat(16) { tick(recovery, 4_000) }
        assertEquals(0, recovery.attempts)
        recovery.observe(PlaybackSignal.FAILED)
        assertEquals(3_000L, recovery.remainingRetryMs())
    }

    @Test
    fun onDemandEndsInsteadOfRetrying() {
        val recovery = PlaybackRecovery(false) { now }
        recovery.begin()
        tick(recovery, 60_000, frame = false)
        assertEquals(PlaybackPhase.STARTING, recovery.phase)
        recovery.observe(PlaybackSignal.FAILED)
        assertEquals(PlaybackPhase.ENDED, recovery.phase)
        now += 30_000
        assertFalse(recovery.takeRetry())
    }

    @Test
    fun hlsFallsBackToTheTsStream() {
        assertEquals("http://tv.example/live/u/p/12.ts?t=1", liveTsFallback("http://tv.example/live/u/p/12.m3u8?t=1"))
        assertNull(liveTsFallback("http://tv.example/movie/u/p/12.m3u8"))
        assertNull(liveTsFallback("rtsp://tv.example/live/u/p/12.m3u8"))
    }
}
