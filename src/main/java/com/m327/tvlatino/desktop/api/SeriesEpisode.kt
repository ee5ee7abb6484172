/*
 * One episode of get_series_info; id is the stream id that PlaybackUrls.episode plays.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class SeriesEpisode(
    val id: Int = 0,
    val episode_num: Int = 0,
    val season: Int = 0,
    val title: String = "",
    val container_extension: String? = null,
)
