/*
 * Singleton () -> Long that delegates each call to monotonicMs() for sleep-timer timing.
 */
package com.m327.tvlatino.desktop.ui

/** Reloj monótono para el temporizador de sueño. */
internal object SleepTimerMonotonicClock : () -> Long {
    override fun invoke(): Long = monotonicMs()
}
