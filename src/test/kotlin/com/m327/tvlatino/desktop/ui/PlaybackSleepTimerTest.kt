/*
 * Job 14, sleep timer: the tools panel's choices reach PlaybackSleepTimer through SleepTimerChanged,
 * the countdown shown follows the clock, and the pause fires once.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.mutableStateOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PlaybackSleepTimerTest {
    @Test
    fun armCountDownExpireOnceAndCancel() {
        var now = 0L
        val timer = PlaybackSleepTimer { now }
        val timerMs = mutableStateOf<Long?>(null)
        val onTimer = sleepTimerAction(timer, timerMs)
        // A choice of 30 minutes arms the timer for 1_800_000 ms and shows that value in timerMs.
        onTimer(30)
        assertEquals(1_800_000L, timerMs.value)
        // One millisecond before the end, the timer has not expired.
        now = 1_799_999
        assertFalse(timer.takeExpiry())
        now = 1_900_000
        assertEquals(0L, timer.remainingMs())
        // Past the end the remaining time clamps to 0. The expiry is reported once, and the next
        // takeExpiry returns false.
        assertTrue(timer.takeExpiry())
        assertFalse(timer.takeExpiry())
        onTimer(120)
        // Choosing null cancels the armed 120-minute timer and clears the shown value.
        onTimer(null)
        assertNull(timerMs.value)
        assertFalse(timer.takeExpiry())
        // 45 minutes is rejected with IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { onTimer(45) }
        // 5_400_000 ms is 90 minutes, formatted as 1:30:00.
        assertEquals("1:30:00", formatPlaybackMs(5_400_000))
    }
}
