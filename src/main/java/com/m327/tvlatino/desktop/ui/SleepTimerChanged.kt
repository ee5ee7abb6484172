/*
 * Reacts to a sleep timer choice given in minutes by either cancelling or arming the timer. It
 * then refreshes timerMs from the timer itself so the displayed countdown matches.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

internal class SleepTimerChanged(
    private val sleepTimer: PlaybackSleepTimer,
    private val timerMs: MutableState<Long?>,
) : (Int?) -> Unit {
    override fun invoke(minutes: Int?) {
        // No minutes means the sleep timer is switched off
        if (minutes == null) sleepTimer.cancel() else sleepTimer.arm(minutes)
        timerMs.value = sleepTimer.remainingMs()
    }
}

internal fun sleepTimerAction(sleepTimer: PlaybackSleepTimer, timerMs: MutableState<Long?>) =
    SleepTimerChanged(sleepTimer, timerMs)
