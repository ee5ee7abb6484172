/*
 * Time helpers of the player: a monotonic millisecond clock for recovery and the sleep timer, and
 * the "m:ss" / "h:mm:ss" text of a position or a countdown.
 */
package com.m327.tvlatino.desktop.ui

fun monotonicMs(): Long = System.nanoTime() / 1_000_000

fun formatPlaybackMs(ms: Long): String {
    val total = ms.coerceAtLeast(0) / 1000
    val (h, m, s) = Triple(total / 3600, total / 60 % 60, total % 60)
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
