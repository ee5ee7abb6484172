/*
 * Share of a title watched and milliseconds left, built by watchProgress.
 */
package com.m327.tvlatino.desktop.ui.catalog

data class WatchProgress(
    val fraction: Float,
    val remainingMs: Long,
)
