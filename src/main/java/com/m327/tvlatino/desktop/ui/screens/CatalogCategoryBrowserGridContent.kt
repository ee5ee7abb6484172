/*
 * Builds the body of a lazy grid of catalog posters: an instance is passed where grid content is
 * expected, and invoke adds one cell per entry of filtered. Item data comes only through the
 * injected lambdas, so the grid never needs the item type. Each cell stacks a poster card, a title
 * row with a favorite button and an optional metadata line. Focus changes are written into the
 * shared focusedPoster state.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle
import com.m327.tvlatino.desktop.ui.components.PosterCard

internal class CatalogCategoryBrowserGridContent(
    private val filtered: List<Any>,
    private val itemId: (Any) -> String,
    private val itemName: (Any) -> String,
    private val itemMetadata: (Any) -> List<String>,
    private val favoriteIds: Set<String>,
    private val spanish: Boolean,
    private val imageUrl: (Any) -> String?,
    private val focusedPoster: MutableState<PosterHeroState?>,
    private val onOpen: (Any) -> Unit,
    private val onToggleFavorite: (Any) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGridScope: LazyGridScope) {
        // Keys come from itemId, so ids must be unique within filtered, because Compose rejects
        // duplicate keys in a lazy grid. Stable keys also keep each cell's remembered state with
        // its item when the list is filtered or reordered.
        lazyGridScope.items(
            filtered.size,
            key = ItemKeyLookup(ItemIdForwarder(itemId), filtered),
            contentType = ItemContentTypeLookup(NoContentType, filtered),
        ) { index ->
            val item = filtered[index]
            val itemId = itemId(item)
            // The title passes through displayCatalogTitle once, and that text feeds the poster,
            // the caption, the focus handler and the icon.
            val itemName = displayCatalogTitle(itemName(item))
            val itemMetadata = itemMetadata(item)
            val isFavorite = itemId in favoriteIds
            // For example, a favorite with spanish false yields "Remove from My list". The same
            // label goes to both the poster's accessibility action and the icon.
            val favoriteAction =
                when {
                    isFavorite && spanish -> "Quitar de Mi lista"
                    isFavorite -> "Remove from My list"
                    spanish -> "Agregar a Mi lista"
                    else -> "Add to My list"
                }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Keying on the shared state, id and title gives a reused cell a fresh handler
                // when its item changes, so it does not report the old item's focus.
                val onPosterFocus = remember(focusedPoster, itemId, itemName) {
                    PosterFocusListener(itemId, itemName, focusedPoster)
                }
                PosterCard(
                    label = itemName,
                    imageUrl = imageUrl(item),
                    cardWidth = 116.dp,
                    cardHeight = 174.dp,
                    onClick = OpenItemAction(onOpen, item),
                    onToggleFavorite = ToggleFavoriteAction(onToggleFavorite, item),
                    accessibilityAction = favoriteAction,
                    onFocused = onPosterFocus,
                )
                Row(
                    modifier = Modifier
                        .width(116.dp)
                        .heightIn(min = 35.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the title what is left of the 116 dp row after the 32 dp
                    // button, about 84 dp.
                    Text(
                        text = itemName,
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    IconButton(
                        onClick = ToggleFavoriteButtonAction(onToggleFavorite, item),
                        modifier = Modifier.size(32.dp),
                    ) {
                        FavoriteStarIcon(favoriteAction, itemName, isFavorite)()
                    }
                }
                // Empty metadata omits the line entirely. Otherwise listOf("2020", "Drama") shows
                // "2020 · Drama".
                if (itemMetadata.isNotEmpty()) {
                    Text(
                        text = itemMetadata.joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 1,
                        modifier = Modifier.width(116.dp),
                    )
                }
            }
        }
    }
}
