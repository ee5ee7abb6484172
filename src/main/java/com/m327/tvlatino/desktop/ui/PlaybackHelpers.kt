/*
 * Builds helpers for the desktop player: a raw transport-stream URL derived from an HLS live URL,
 * and the diagnostic text shown for playback. liveTsFallback returns null unless the source parses
 * as an http or https URI with a host and a path ending in /live/a/b/<digits>.m3u8.
 */
package com.m327.tvlatino.desktop.ui

import java.net.URI

/**
 * Local-only live TS fallback: turns an HLS playlist URL into a raw `.ts` URL
 * on the same host/path/query when it matches the common Xtream live shape.
 */
fun liveTsFallback(source: String): String? {
    val uri = runCatching { URI(source) }.getOrNull() ?: return null
    if (uri.host == null) return null
    if (!uri.scheme.equals("http", true) && !uri.scheme.equals("https", true)) return null
    val path = uri.rawPath ?: return null
    if (!xtreamLiveHls.containsMatchIn(path)) return null
    val suffixLength = (uri.rawQuery?.length?.plus(1) ?: 0) + (uri.rawFragment?.length?.plus(1) ?: 0)
    val base = source.substring(0, source.length - suffixLength)
    return base.removeSuffix(".m3u8") + ".ts" + source.substring(source.length - suffixLength)
}

private val xtreamLiveHls = Regex("/live/[^/]+/[^/]+/[0-9]+\\.m3u8$")

/** Headline diagnostic text for the playback state. */
fun playbackDiagnostic(
    live: Boolean,
    mode: VlcPlaybackMode,
    cacheMs: Int?,
    recovery: PlaybackRecovery,
    counters: VlcCounters,
): String = buildString {
    appendLine("VLC · ${if (live) "En vivo" else "A demanda"} · ${mode.label}")
    appendLine("Caché solicitada: ${cacheMs?.let { "$it ms" } ?: "—"} · Estado: ${recovery.phase.label}")
    appendLine("Arranque: ${recovery.startupMs?.let { "$it ms" } ?: "—"} · " +
        "Cortes: ${recovery.cuts} · Reconexiones: ${recovery.retries}")
    // Resolution and frame counts each show a dash unless both of their values are known.
    append("Video: ${if (counters.width != null && counters.height != null)
        "${counters.width}×${counters.height}" else "—"} · " +
        "Cuadros: ${if (counters.displayed != null && counters.lost != null)
        "${counters.displayed} mostrados / ${counters.lost} perdidos" else "—"}")
}
