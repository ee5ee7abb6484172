/*
 * Fills a lazy list with rows that all read and write one selected state, so only the row whose
 * selection value matches shows as selected. Fixed rows compare against the CATALOG_BROWSER
 * constants, while category rows compare against "category:" plus the id, so the two kinds of
 * value never overlap.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Contenido de la lista de categorías: filas fijas (todo, lista, destacados) y una fila por categoría.
 */
internal fun LazyListScope.catalogCategoryListContent(
    categories: List<CatalogBrowserCategory>,
    spanish: Boolean,
    selected: MutableState<String>,
    allLabel: String,
    allItems: List<*>,
    listLabel: String,
    favorites: List<*>,
    featuredLabel: String,
    buckets: Map<String, List<*>>,
    favoriteCategoryIds: Set<String>,
    onToggleCategory: (String) -> Unit,
) {
    // Fixed rows hide the favorite star and get an empty toggle callback, since they cannot be
    // marked as favorites.
    item(key = "all") {
        CatalogCategoryRow(
            name = allLabel,
            count = allItems.size,
            selected = selected.value == CATALOG_BROWSER_ALL,
            spanish = spanish,
            isFavorite = false,
            showFavoriteStar = false,
            onClick = { selected.value = CATALOG_BROWSER_ALL },
            onToggleFavorite = {},
        )
    }
    // Its count is the size of the favorites list passed in, not a bucket entry.
    item(key = "favorites") {
        CatalogCategoryRow(
            name = listLabel,
            count = favorites.size,
            selected = selected.value == CATALOG_BROWSER_FAVORITES,
            spanish = spanish,
            isFavorite = false,
            showFavoriteStar = false,
            onClick = { selected.value = CATALOG_BROWSER_FAVORITES },
            onToggleFavorite = {},
        )
    }
    // Count is null here instead of a number, unlike every other row.
    item(key = "featured") {
        CatalogCategoryRow(
            name = featuredLabel,
            count = null,
            selected = selected.value == CATALOG_BROWSER_FEATURED,
            spanish = spanish,
            isFavorite = false,
            showFavoriteStar = false,
            onClick = { selected.value = CATALOG_BROWSER_FEATURED },
            onToggleFavorite = {},
        )
    }

    // Category keys come from ids and must stay unique across the whole list, including the fixed
    // keys "all", "favorites" and "featured", because Compose rejects duplicate keys. The content
    // lambda is built on each call and captures the current categories and buckets.
    items(
        categories.size,
        key = { index -> CategoryKey(categories[index]) },
        contentType = { index -> CategoryContentType(categories[index]) },
        itemContent = CategoryItemContent(
            items = categories,
            buckets = buckets,
            spanish = spanish,
            favoriteCategoryIds = favoriteCategoryIds,
            selected = selected,
            onToggleCategory = onToggleCategory,
        ),
    )
}
