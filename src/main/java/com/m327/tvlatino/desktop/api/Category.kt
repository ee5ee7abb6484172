/*
 * One Xtream category of live channels, movies or series, as player_api.php lists it.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val category_id: String = "",
    val category_name: String = "",
)
