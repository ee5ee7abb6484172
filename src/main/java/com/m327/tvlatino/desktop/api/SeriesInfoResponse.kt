/*
 * The reply of get_series_info: the series' info block and its episodes keyed by season number.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class SeriesInfoResponse(
    val info: SeriesItem? = null,
    val episodes: Map<String, List<SeriesEpisode>> = emptyMap(),
)
