/*
 * Wraps monotonicMs() as a singleton () -> Long, usable wherever a clock function is expected.
 */
package com.m327.tvlatino.desktop.ui

/** Reloj monótono para la recuperación de la reproducción. */
internal object RecoveryMonotonicClock : () -> Long {
    override fun invoke(): Long = monotonicMs()
}
