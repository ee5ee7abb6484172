/*
 * Pins or unpins a movie category (the star beside a category rail's title).
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites

internal fun toggleVodCategoryFavorite(categoryId: String) = Favorites.toggle(FavoriteKind.VOD_CATEGORY, categoryId)
