/*
 * Serializable favorites of one family member: one set of ids per FavoriteKind.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoritesBlob(
    val live: Set<String> = emptySet(),
    val vod: Set<String> = emptySet(),
    val series: Set<String> = emptySet(),
    val liveCategories: Set<String> = emptySet(),
    val vodCategories: Set<String> = emptySet(),
    val seriesCategories: Set<String> = emptySet(),
)
