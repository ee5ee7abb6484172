/*
 * One poster tile: the remote art over a dark slot that shows the title while the art loads or
 * when there is none, an optional badge, a favorite star, a progress bar with its label, and the
 * cinema focus ring. A favorite toggle is offered as an accessibility action.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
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
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.theme.SurfaceDark
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.brandPurple

/**
 * The card size is fixed by cardWidth and cardHeight. Focus is kept inside the card and also
 * reported to onFocused, so a caller can follow focus without owning it.
 */
@Composable
fun PosterCard(
    label: String,
    imageUrl: String?,
    cardWidth: Dp = 116.dp,
    cardHeight: Dp = 174.dp,
    isFavorite: Boolean = false,
    badge: String? = null,
    progress: Pair<Float, String>? = null,
    accessibilityAction: String? = null,
    onFocused: ((Boolean) -> Unit)? = null,
    onToggleFavorite: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // This is the card's only local state, and it drives the cinemaPosterFocus ring.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier
            .size(cardWidth, cardHeight)
            .onFocusChanged {
                // Local state is updated before the callback, so every change, including losing
                // focus, is both drawn and reported.
                focused = it.isFocused
                onFocused?.invoke(it.isFocused)
            }
            .semantics {
                // The custom action exists only when onToggleFavorite is given. It is named by
                // accessibilityAction, falling back to the label. The lambda returns true to
                // report the action as handled.
                if (onToggleFavorite != null) {
                    customActions = listOf(CustomAccessibilityAction(accessibilityAction ?: label) { onToggleFavorite(); true })
                }
            }
            .clickable(onClick = onClick)
            .cinemaPosterFocus(focused),
    ) {
        // The art is clipped to the card; the focus ring is drawn over it by cinemaPosterFocus.
        Box(Modifier.fillMaxSize().padding(1.dp).clip(shape).background(SurfaceDark)) {
            // The title is drawn first so the image drawn over it hides it once loaded. While
            // RemoteImage shows its empty Box (loading, blank URL or failure), the title stays
            // visible.
            Text(
                label, color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center,
                maxLines = 4, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.Center).padding(8.dp),
            )
            // With size 360, RemoteImageLoader scales down any image wider than 360 pixels. For
            // example, a 720×1080 poster is decoded as 360×540.
            RemoteImage(imageUrl, label, Modifier.fillMaxSize(), size = 360)
            // isNullOrBlank skips both null and whitespace-only badges, so an empty string draws
            // no purple pill.
            if (!badge.isNullOrBlank()) {
                Text(
                    badge, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                    modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                        .background(brandPurple, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
            // The star is drawn with a null content description, at the top end, opposite the
            // badge.
            if (isFavorite) {
                Icon(
                    Icons.Default.Star, contentDescription = null, tint = accentLight,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(18.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(9.dp)).padding(2.dp),
                )
            }
            if (progress != null) {
                // The fraction is clamped to 0..1, so a bad position never overflows the bar.
                Column(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.62f)),
                ) {
                    // progress.second is the label shown above the bar, on one line.
                    Text(progress.second, color = Color.White, fontSize = 10.sp, maxLines = 1, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
                    // This is the track, in 25% white, that the accent bar fills.
                    Box(Modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.25f))) {
                        // fillMaxWidth(fraction) sizes the bar against the track. On a 116 dp card
                        // the 1 dp padding leaves 114 dp, so 0.4f gives about 45.6 dp. A negative
                        // value gives no bar, and anything above 1 fills the track.
                        Box(Modifier.fillMaxWidth(progress.first.coerceIn(0f, 1f)).height(3.dp).background(accentLight))
                    }
                }
            }
        }
    }
}
