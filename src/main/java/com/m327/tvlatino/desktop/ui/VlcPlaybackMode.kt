/*
 * Playback presets, each with a label and a default cache time; options() builds VLC media options
 * with the cache clamped to cacheRange.
 */
package com.m327.tvlatino.desktop.ui

enum class VlcPlaybackMode(val label: String, val defaultMs: Int) {
    NORMAL("Normal", 3000),
    FAST("Rápido", 1200),
    SPORTS("Deportes", 4500);

    /**
     * For example, 200 yields ":network-caching=500" and 20000 yields ":network-caching=10000".
     */
    fun options(cacheMs: Int): Array<String> = arrayOf(
        ":network-caching=${cacheMs.coerceIn(cacheRange)}",
        ":no-video-title-show",
    )

    companion object { val cacheRange = 500..10000 }
}
