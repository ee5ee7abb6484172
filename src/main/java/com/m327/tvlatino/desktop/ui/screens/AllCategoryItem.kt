/*
 * Renders the "all" row of the category list, showing how many items the whole catalog holds.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The "all" entry; selecting it sets the selected category to "all".
@Composable
internal fun LazyItemScope.AllCategoryItem(allLabel: String, allItems: List<*>, spanish: Boolean, selected: MutableState<String>) {
    // Highlighted only while the shared selection holds "all".
    CatalogCategoryRow(allLabel, allItems.size, selected.value == "all", spanish, onClick = { selected.value = "all" })
}
