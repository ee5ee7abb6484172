/*
 * The category browser of the Movies and Series tabs: a side list (All, My list, Featured, then each
 * category with its count and pin star) beside a poster grid of the selected entry. A filter field
 * narrows the grid by title (accents ignored) through the catalog search index, off the main thread;
 * the line above the grid names the focused poster.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.ui.catalog.afterCatalogSearchDebounce
import com.m327.tvlatino.desktop.ui.theme.textMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The grid content helpers take untyped items, so each lambda handed to them casts its argument
 * back to T, and the annotation silences those casts. Every element of filtered comes from items,
 * featured or favorites, all lists of T.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun <T : Any> CatalogCategoryBrowser(
    categories: List<Category>,
    items: List<T>,
    featured: List<T>,
    categoryOf: (T) -> String?,
    itemId: (T) -> String,
    itemName: (T) -> String,
    imageUrl: (T) -> String?,
    itemMetadata: (T) -> List<String>,
    favoriteIds: Set<String>,
    favoriteCategoryIds: Set<String>,
    spanish: Boolean,
    onOpen: (T) -> Unit,
    onToggleFavorite: (T) -> Unit,
    onToggleCategory: (String) -> Unit,
) {
    // selected holds one of the fixed keys or "category:" plus a category id. It is shared with
    // the side list, so a click there changes base here. rememberSaveable keeps it, and the query
    // below, through saved state.
    val selected = rememberSaveable { mutableStateOf(CATALOG_BROWSER_ALL) }
    var query by rememberSaveable { mutableStateOf("") }
    // The grid's posters set this. While it is non-null, its second part replaces the count line
    // above the grid.
    val focusedPoster = remember { mutableStateOf<PosterHeroState?>(null) }
    // Items whose categoryOf returns null are grouped under an empty key. Only items is a remember
    // key, so a new categoryOf lambda with the same list reuses the old grouping; the same holds
    // for itemId in favorites below.
    val buckets = remember(items) { items.groupBy { categoryOf(it).orEmpty() } }
    val favorites = remember(items, favoriteIds) { items.filter { itemId(it) in favoriteIds } }
    // A category key such as "category:12" is stripped to "12" and looked up in buckets. An id
    // with no items gives an empty list rather than failing.
    val base = when (val key = selected.value) {
        CATALOG_BROWSER_ALL -> items
        CATALOG_BROWSER_FAVORITES -> favorites
        CATALOG_BROWSER_FEATURED -> featured
        else -> buckets[key.removePrefix("category:")].orEmpty()
    }
    // This is only replaced inside the effect below, so after a new selection the grid can show
    // the previous list until that effect runs.
    var filtered by remember { mutableStateOf(base) }
    // The effect restarts whenever base or query changes, and the restart cancels a search still
    // waiting or running. A blank query takes base directly. Otherwise the query waits through the
    // debounce, then an index over base is built and searched on Dispatchers.Default, away from
    // the UI thread.
    LaunchedEffect(base, query) {
        val wanted = query
        filtered = if (wanted.isBlank()) base else afterCatalogSearchDebounce {
            withContext(Dispatchers.Default) { buildCatalogIndex(base, itemName).findOffMain(wanted) }
        }
    }
    Row(Modifier.fillMaxSize()) {
        // The side list is fixed at 250 dp, and the grid column takes the rest of the width
        // through weight(1f).
        LazyColumn(Modifier.width(250.dp).fillMaxHeight(), contentPadding = PaddingValues(vertical = 8.dp)) {
            // Each API category becomes a CatalogBrowserCategory. The counts shown come from the
            // same buckets and favorites used for base, so a row's number matches the grid it
            // selects when the filter is empty.
            catalogCategoryListContent(
                categories = categories.map { CatalogBrowserCategory(it.category_id, it.category_name) },
                spanish = spanish,
                selected = selected,
                allLabel = if (spanish) "Todo" else "All",
                allItems = items,
                listLabel = if (spanish) "Mi lista" else "My list",
                favorites = favorites,
                featuredLabel = if (spanish) "Destacados" else "Featured",
                buckets = buckets,
                favoriteCategoryIds = favoriteCategoryIds,
                onToggleCategory = onToggleCategory,
            )
        }
        Column(Modifier.weight(1f).fillMaxHeight().padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                singleLine = true,
                placeholder = { Text(if (spanish) "Filtrar por título" else "Filter by title") },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
            // The focused poster's title wins over the count. The count is singular only for
            // exactly one: 1 reads "1 title", 0 reads "0 titles".
            Text(
                focusedPoster.value?.second ?: "${filtered.size} " + if (filtered.size == 1) (if (spanish) "título" else "title") else if (spanish) "títulos" else "titles",
                color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1,
            )
            // The empty message sits above the grid, which is still composed with no cells.
            if (filtered.isEmpty()) {
                Text(if (spanish) "Nada por aquí" else "Nothing here", color = textMuted, modifier = Modifier.padding(top = 24.dp))
            }
            // A new selection starts its grid from the top.
            val gridState = remember(selected.value) { CatalogCategoryGridStateFactory() }
            // Adaptive(128.dp) fits as many columns of at least 128 dp as the width allows. For
            // example, 600 dp with 8 dp spacing gives four columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(128.dp),
                state = gridState,
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = CatalogCategoryBrowserGridContent(
                    filtered = filtered,
                    itemId = { itemId(it as T) },
                    itemName = { itemName(it as T) },
                    itemMetadata = { itemMetadata(it as T) },
                    favoriteIds = favoriteIds,
                    spanish = spanish,
                    imageUrl = { imageUrl(it as T) },
                    focusedPoster = focusedPoster,
                    onOpen = { onOpen(it as T) },
                    onToggleFavorite = { onToggleFavorite(it as T) },
                ),
            )
        }
    }
}
