/*
 * Turns one list index into a poster card by applying the caller's per-item lambdas to that item;
 * a null optional lambda passes null, so the card leaves that feature out.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Renders one poster card of a rail, with an optional badge, progress bar and
 * favorite toggle.
 */
internal class RailItemContent<T>(
    private val items: List<T>,
    private val label: (T) -> String,
    private val imageUrl: (T) -> String?,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val isFavorite: (T) -> Boolean,
    private val badge: ((T) -> String?)?,
    private val progress: ((T) -> Pair<Float, String>?)?,
    private val onToggleFavorite: ((T) -> Unit)?,
    private val onClick: (T) -> Unit,
) {
    @Composable
    @Suppress("FunctionName")
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in 0 until items.size, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // The favorite toggle becomes a no-argument callback bound to this item only when
        // onToggleFavorite is given; otherwise PosterCard receives null.
        PosterCard(
            label = label(item),
            imageUrl = imageUrl(item),
            cardWidth = cardWidth,
            cardHeight = cardHeight,
            isFavorite = isFavorite(item),
            badge = badge?.invoke(item),
            progress = progress?.invoke(item),
            onClick = { onClick(item) },
            onToggleFavorite = onToggleFavorite?.let { toggle -> { toggle(item) } },
        )
    }
}
