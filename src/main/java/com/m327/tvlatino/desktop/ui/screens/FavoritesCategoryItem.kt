/*
 * Renders the favorites row of the category list, counting the favorited items.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The favorites entry; selecting it sets the selected category to "favorites".
@Composable
internal fun LazyItemScope.FavoritesCategoryItem(listLabel: String, favorites: List<*>, spanish: Boolean, selected: MutableState<String>) {
    // Other category rows write the same state, so one row appears selected.
    CatalogCategoryRow(listLabel, favorites.size, selected.value == "favorites", spanish, onClick = { selected.value = "favorites" })
}
