/*
 * Draws the poster card at one index of a ranked list, labelled with its one-based rank; the
 * label, image and click action come from the caller's per-item lambdas.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

internal class NumberedRailItem<T>(
    private val ranked: List<T>,
    private val label: (T) -> String,
    private val imageUrl: (T) -> String?,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val onClick: (T) -> Unit,
) {
    @Composable
    @Suppress("FunctionName")
    fun invoke(scope: LazyItemScope, idx: Int) {
        val item = ranked[idx]
        // The rank is the zero-based index plus one, so idx 4 shows rank 5.
        NumberedPosterCard(
            rank = idx + 1,
            label = label(item),
            imageUrl = imageUrl(item),
            cardWidth = cardWidth,
            cardHeight = cardHeight,
            onClick = { onClick(item) },
        )
    }
}
