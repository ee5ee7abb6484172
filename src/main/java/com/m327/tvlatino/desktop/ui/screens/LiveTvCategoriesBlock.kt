/*
 * Builds the live-TV category sidebar as lazy-list content: an all-streams row, a "My list" row
 * counting starred streams, then one row per category. Every row selects through the shared guide
 * state and focus signal, and category rows can also toggle their favorite mark while enabled.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.FavoritesBlob

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed wherever list content is
 * expected; counts maps category_id to its stream count.
 */
internal class LiveTvCategoriesBlock(
    private val categories: List<Category>, private val all: List<LiveStream>,
    private val category: String, private val es: Boolean, private val enabled: Boolean,
    private val state: com.m327.tvlatino.desktop.guide.LiveGuideState,
    private val focusSignal: androidx.compose.runtime.MutableIntState,
    private val starred: List<LiveStream>, private val counts: Map<String, Int>,
    private val favorites: androidx.compose.runtime.State<FavoritesBlob>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item { LiveTvAllRow(all, category, es, enabled, state, focusSignal) }
        listScope.item {
            CatalogCategoryRow(
                name = liveTvTabLabel(es, "Mi lista", "My list"),
                count = starred.size,
                // "__favorites__" is the selection key of the "My list" row
                selected = category == "__favorites__",
                spanish = es,
                onClick = MyListSelect(enabled, category, state, focusSignal),
                enabled = enabled,
            )
        }
        // Keying by category_id keeps each row's identity when categories are reordered or
        // filtered.
        listScope.items(
            count = categories.size,
            key = { categories[it].category_id },
            contentType = { null },
        ) { i ->
            val cat = categories[i]
            // A category absent from counts shows 0, and the star state is read from
            // favorites.value inside the row.
            CatalogCategoryRow(
                cat.category_name, counts[cat.category_id] ?: 0, category == cat.category_id, es,
                isFavorite = favorites.value.liveCategories.contains(cat.category_id),
                onClick = { chooseLiveTvCategory(enabled, category, state, focusSignal, cat.category_id) },
                onToggleFavorite = { if (enabled) Favorites.toggle(FavoriteKind.LIVE_CATEGORY, cat.category_id) },
                enabled = enabled,
            )
        }
    }
}
