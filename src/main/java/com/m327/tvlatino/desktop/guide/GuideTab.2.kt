/*
 * Renders one live channel as a row in the programme guide, picking the current and upcoming EPG
 * entries against the supplied clock value. Focus, key and click events from the inner row are
 * reported through callbacks, while the favorite button sits beside it and acts on its own.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.panelGlass

// One guide row: channel number and logo, the current and next programme,
// a focus border, Enter-to-play key handling and a favorite button.
@Composable
fun LiveGuideChannelItem(
    row: LiveStream,
    entries: List<EpgListing>,
    now: Long,
    es: Boolean,
    selected: Boolean,
    enabled: Boolean,
    favorite: Boolean,
    onFavorite: () -> Unit,
    onFocus: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // An entry is current when start <= now < stop. A missing start becomes Long.MAX_VALUE and a
    // missing stop becomes Long.MIN_VALUE, so such entries never match. For example, start 1000
    // and stop 2000 match now 1500.
    val current = entries.firstOrNull { entry -> (entry.startMs() ?: Long.MAX_VALUE) <= now && now < (entry.stopMs() ?: Long.MIN_VALUE) }
    // This takes the first entry in list order whose start is after now. A missing start becomes
    // Long.MIN_VALUE, so that entry is never chosen.
    val next = entries.firstOrNull { entry -> (entry.startMs() ?: Long.MIN_VALUE) > now }
    // This local flag only drives the focus border. It is reset each time the composable leaves
    // the composition.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // The selection background covers the whole row, favorite button included.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) panelGlass else Color.Transparent),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The caller's modifier applies only to this inner row, so focus, keys and clicks never
        // come from the favorite button area.
        Row(
            modifier
                .weight(1f)
                .border(1.dp, if (focused) accentLight else Color.Transparent, shape)
                .onFocusChanged {
                    focused = it.isFocused
                    // onFocus fires only when focus is gained and the row is enabled. The border
                    // still follows focus when the row is disabled.
                    if (focused && enabled) onFocus()
                }
                .onPreviewKeyEvent { event ->
                    val activate = event.key == Key.Enter || event.key == Key.NumPadEnter
                    // onPlay runs on key-down only. Because both down and up are consumed while
                    // enabled, Enter never reaches clickable. Enter therefore plays the channel,
                    // and only pointer clicks call onClick.
                    if (enabled && activate && event.type == KeyEventType.KeyDown) onPlay()
                    enabled && activate
                }
                .clickable(enabled = enabled, onClick = onClick)
                .padding(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed width column appears only when the channel has a number.
            row.num?.let { Text(it.toString(), Modifier.width(42.dp), color = Color.LightGray, fontSize = 11.sp) }
            RemoteImage(row.stream_icon, null, Modifier.size(34.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(row.name, color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // When no entry covers now, the second line falls back to a localized "live"
                // label.
                Text(current?.decodedTitle() ?: if (es) "En vivo" else "Live", color = accentLight, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                next?.let { Text("${if (es) "Luego" else "Next"}: ${it.decodedTitle()}", color = Color.LightGray, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1) }
            }
        }
        // The favorite button follows the row's enabled state. Its tint shows whether the channel
        // is a favorite.
        IconButton(onFavorite, modifier = Modifier.size(34.dp), enabled = enabled) {
            Icon(Icons.Default.Star, if (es) "Favorito" else "Favorite", modifier = Modifier.size(16.dp), tint = if (favorite) accentLight else Color.Gray)
        }
    }
}
