/*
 * One Xtream series (get_series), also the `info` block of get_series_info.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class SeriesItem(
    val num: Int? = null,
    val name: String = "",
    val series_id: Int = 0,
    val cover: String? = null,
    val plot: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val rating_5based: Double? = null,
    val last_modified: String? = null,
    val category_id: String? = null,
)
