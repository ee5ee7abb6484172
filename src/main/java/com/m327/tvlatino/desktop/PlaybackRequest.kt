/*
 * One stream the home screens asked to play: its URL, title, stream id, kind ("live", "movie" or
 * "series") and cover image, handed from HomeScreen's onPlay to the player overlay.
 */
package com.m327.tvlatino.desktop

data class PlaybackRequest(
    val url: String,
    val title: String,
    val streamId: Int,
    val type: String,
    val cover: String? = null,
)
