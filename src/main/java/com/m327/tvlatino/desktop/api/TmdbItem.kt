/*
 * One TMDB trending result: a movie (title) or a series (name), with its backdrop image path.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class TmdbItem(
    val id: Int = 0,
    val title: String? = null,
    val name: String? = null,
    val overview: String? = null,
    val backdrop_path: String? = null,
) {
    val displayTitle: String get() = title ?: name.orEmpty()

    /** Image URL at a TMDB size such as "w1280"; null when the item has no backdrop. */
    fun backdropUrl(size: String): String? =
        backdrop_path?.takeIf { it.isNotBlank() }?.let { "https://image.tmdb.org/t/p/$size$it" }
}
