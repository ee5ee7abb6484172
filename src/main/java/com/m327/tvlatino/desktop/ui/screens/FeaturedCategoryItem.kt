/*
 * Renders the featured row of the category list from a caller-supplied label.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The featured entry, shown without a count; selecting it sets the selected category to "featured".
@Composable
internal fun LazyItemScope.FeaturedCategoryItem(featuredLabel: String, spanish: Boolean, selected: MutableState<String>) {
    // A null count leaves the number off; a click writes "featured" into the shared selection.
    CatalogCategoryRow(featuredLabel, null, selected.value == "featured", spanish, onClick = { selected.value = "featured" })
}
