/*
 * Starts a movie: its VOD URL with the movie's own container, the cleaned title, its id, the
 * "movie" type and its poster, in the order the player's onPlay takes them.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.VodStream

fun playMovie(urls: PlaybackUrls, onPlay: (String, String, Int, String, String) -> Unit, movie: VodStream) =
    onPlay(
        urls.vod(movie.stream_id, movie.container_extension ?: "mp4"),
        VodStreamTitle(movie),
        movie.stream_id,
        "movie",
        movie.stream_icon.orEmpty(),
    )
