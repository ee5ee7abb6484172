/*
 * One row of a category side list (movies, series and live TV): the name, its count when given and,
 * for categories that can be pinned, a star that toggles the pin. The selected row is highlighted.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.brandPurpleDeep
import com.m327.tvlatino.desktop.ui.theme.textMuted

/**
 * Pass count as null to hide the number. The star appears only when showFavoriteStar is true and
 * onToggleFavorite is non-null, so relying on the null default shows no star even though
 * showFavoriteStar defaults to true.
 */
@Composable
fun CatalogCategoryRow(
    name: String,
    count: Int?,
    selected: Boolean,
    spanish: Boolean,
    isFavorite: Boolean = false,
    showFavoriteStar: Boolean = true,
    enabled: Boolean = true,
    onClick: () -> Unit,
    onToggleFavorite: (() -> Unit)? = null,
) {
    // The background is applied before clickable and padding, so the highlight covers the whole
    // row, padding included. With enabled false the row still draws but ignores clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) brandPurpleDeep else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(start = 14.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the name all leftover width, which keeps the count and star pinned at
        // the right edge. Long names end in an ellipsis on one line.
        Text(
            text = name,
            modifier = Modifier.weight(1f).padding(vertical = 6.dp),
            color = if (selected) accentLight else Color.White,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Only null hides the count; a category with zero items still shows "0".
        count?.let { Text(it.toString(), color = textMuted, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 6.dp)) }
        if (showFavoriteStar && onToggleFavorite != null) {
            // The star button shares enabled with the row, so a disabled row also cannot be
            // pinned.
            IconButton(onClick = onToggleFavorite, enabled = enabled, modifier = Modifier.size(28.dp)) {
                // FavoriteStarIcon returns a composable that is invoked at once. Its first
                // argument is chosen from isFavorite and spanish; a pinned row in Spanish gets
                // "Desfijar categoría".
                FavoriteStarIcon(
                    when {
                        isFavorite && spanish -> "Desfijar categoría"
                        isFavorite -> "Unpin category"
                        spanish -> "Fijar categoría"
                        else -> "Pin category"
                    },
                    name,
                    isFavorite,
                )()
            }
        }
    }
}
