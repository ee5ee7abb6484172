/*
 * How long ago a time in epoch milliseconds was, in the settings card's Spanish wording.
 */
package com.m327.tvlatino.desktop.ui.screens

internal fun formatRelativeAge(ms: Long, now: Long = System.currentTimeMillis()): String {
    val minutes = ((now - ms) / 60_000L).coerceAtLeast(0L)
    return when {
        minutes < 1 -> "hace un momento"
        minutes < 60 -> "hace $minutes min"
        minutes < 24 * 60 -> "hace ${minutes / 60} h"
        minutes < 48 * 60 -> "hace 1 día"
        else -> "hace ${minutes / (24 * 60)} días"
    }
}
