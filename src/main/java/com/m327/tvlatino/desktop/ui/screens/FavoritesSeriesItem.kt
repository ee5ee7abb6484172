/*
 * Renders favorite series as a titled rail for a lazy list, and a click stores that series in the
 * shared openedSeries state so composables reading it recompose.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.ui.components.Rail

class FavoritesSeriesItem(
    private val series: List<SeriesItem>,
    private val openedSeries: MutableState<SeriesItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Cards are keyed by series_id and use cover as the image, while openedSeries accepts null
        // but this rail only ever assigns a clicked, non-null series.
        Rail(
            title = "Series favoritas",
            items = series,
            key = { it.series_id },
            label = { it.name },
            imageUrl = { it.cover },
            subtitle = { it.rating },
            onClick = { openedSeries.value = it },
        )
    }

}
