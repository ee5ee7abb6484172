/*
 * Shared pieces for a TV guide panel: a fixed channel-column width, a helper that rounds
 * millisecond times down to whole minutes (floorDiv sends -1 to -60000 rather than 0), and a
 * category row composable. The row keeps its own focus flag, which together with the caller's
 * selected flag sets the border highlight, while picking and favoriting are reported back through
 * callbacks.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.theme.AccentLight

val guideChannelWidth = 148.dp

// Truncates a millisecond timestamp down to the start of its minute.
fun guideMinute(time: Long): Long =
    Math.floorDiv(time, 60_000L) * 60_000L

/**
 * The star button is shown only when toggle is non-null, and enabled turns off both the row click
 * and the star.
 */
@Composable
fun GuideCategoryItem(
    name: String,
    count: Int,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    favorite: Boolean = false,
    toggle: (() -> Unit)? = null
) {
    val shape = RoundedCornerShape(8.dp)
    // Held per row instance, so each row remembers its own focus between recompositions.
    var focused by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The focus listener comes before clickable so that it sees the focus target clickable
        // adds, and padding comes after so the padded area also takes clicks.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(shape)
                .border(
                    width = 1.dp,
                    color = if (focused || selected) {
                        // A focused row gets full alpha, a selected but unfocused row gets 0.55,
                        // and any other row gets a transparent border.
                        AccentLight.copy(alpha = if (focused) 1f else 0.55f)
                    } else Color.Transparent,
                    shape = shape
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable(enabled = enabled, onClick = onSelect)
                .padding(horizontal = 8.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name takes the width left over and wraps to at most two lines, so the count
            // always stays visible.
            Text(name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
            Text("$count", color = Color.LightGray, fontSize = 11.sp)
        }
        if (toggle != null) {
            IconButton(onClick = toggle, modifier = Modifier.size(30.dp), enabled = enabled) {
                Icon(Icons.Default.Star, contentDescription = "Favorito / Favorite", modifier = Modifier.size(15.dp), tint = if (favorite) AccentLight else Color.Gray)
            }
        }
    }
}
