/*
 * Builds the item lambda for category rows, which reads and writes the selection state shared with
 * the fixed rows.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * A category is selected when the selected state holds "category:" plus its id: for id "news" that
 * is "category:news", and a click writes it. The count is the size of that id's bucket, or 0 when
 * there is no bucket. The index must be within items.
 */
internal fun CategoryItemContent(
    items: List<CatalogBrowserCategory>,
    buckets: Map<String, List<*>>,
    spanish: Boolean,
    favoriteCategoryIds: Set<String>,
    selected: MutableState<String>,
    onToggleCategory: (String) -> Unit,
): @Composable (LazyItemScope.(index: Int) -> Unit) = { index ->
    val cat = items[index]
    CatalogCategoryRow(
        name = cat.name,
        count = buckets[cat.id]?.size ?: 0,
        selected = selected.value == "category:${cat.id}",
        spanish = spanish,
        isFavorite = cat.id in favoriteCategoryIds,
        onClick = { selected.value = "category:${cat.id}" },
        onToggleFavorite = { onToggleCategory(cat.id) },
    )
}
