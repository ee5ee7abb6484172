package com.m327.tvlatino.desktop.ui

/**
 * Snapshot of the playback diagnostics: mode with its cache, recovery state,
 * startup time, cuts, reconnects and frame counters.
 */
data class PlaybackDiagnosticView(
    val live: Boolean,
    val mode: VlcPlaybackMode,
    val cacheMs: Int?,
    val phase: PlaybackPhase,
    val startupMs: Long?,
    val cuts: Int,
    val retries: Int,
    val counters: VlcCounters,
)
