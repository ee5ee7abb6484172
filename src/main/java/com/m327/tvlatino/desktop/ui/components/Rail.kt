/*
 * A titled horizontal rail of poster cards, the one rail every screen uses. Each card comes from
 * RailItemContent (or NumberedRailItem when ranked), with the item's subtitle and extra lines under
 * it. A category rail passes categoryPinned and gets a pin star beside its title.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.textMuted

/**
 * Items are addressed by index throughout. subtitle and extra are read here, while the other
 * selectors go to RailItemContent or NumberedRailItem.
 */
@Composable
fun <T> Rail(
    title: String,
    items: List<T>,
    label: (T) -> String,
    imageUrl: (T) -> String? = { null },
    key: ((T) -> Any)? = null,
    cardWidth: Dp = 116.dp,
    cardHeight: Dp = 174.dp,
    isFavorite: (T) -> Boolean = { false },
    badge: ((T) -> String?)? = null,
    subtitle: ((T) -> String?)? = null,
    extra: ((T) -> String?)? = null,
    progress: ((T) -> Pair<Float, String>?)? = null,
    categoryPinned: Boolean? = null,
    onTogglePin: (() -> Unit)? = null,
    ranked: Boolean = false,
    onClick: (T) -> Unit,
) {
    // When ranked, cards come from NumberedRailItem, which receives only the label, image, sizes
    // and onClick. isFavorite, badge and progress therefore never reach ranked cards.
    val numbered = if (ranked) NumberedRailItem(items, label, imageUrl, cardWidth, cardHeight, onClick) else null
    // This is built in every case, but a ranked rail never invokes it.
    val card = RailItemContent(
        items, label, imageUrl, cardWidth, cardHeight, isFavorite, badge, progress, null, onClick,
    )
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(Modifier.padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The pin star appears whenever categoryPinned is non-null. If onTogglePin is null,
            // the button's click does nothing.
            if (categoryPinned != null) {
                IconButton(onClick = { onTogglePin?.invoke() }, modifier = Modifier.size(32.dp)) {
                    // Both the tint and the spoken description follow categoryPinned: the accent
                    // colour and "remove" when pinned, half-transparent white and "add" otherwise.
                    Icon(
                        Icons.Default.Star,
                        contentDescription = if (categoryPinned) "Quitar de Mi lista: $title" else "Agregar a Mi lista: $title",
                        modifier = Modifier.size(18.dp),
                        tint = if (categoryPinned) accentLight else Color.White.copy(alpha = 0.52f),
                    )
                }
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Without a key function the cards are addressed by position.
            items(items.size, key = key?.let { keyOf -> { i: Int -> keyOf(items[i]) } }) { i ->
                val scope = this
                // Ranked columns are 40 dp wider, the same 40 dp NumberedPosterCard adds to its
                // box, so the text lines below span the rank strip too.
                Column(Modifier.width(if (ranked) cardWidth + 40.dp else cardWidth)) {
                    // scope is this item's LazyItemScope. It is passed explicitly because both
                    // card builders take the scope and the index.
                    if (numbered != null) numbered.invoke(scope, i) else card.invoke(scope, i)
                    // Blank lines are left out, so a card without subtitle or extra keeps only its poster.
                    listOfNotNull(subtitle?.invoke(items[i]), extra?.invoke(items[i])).filter { it.isNotBlank() }.forEach {
                        // The subtitle comes before the extra line, each up to two lines in muted
                        // text.
                        Text(it, color = textMuted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
    }
}
