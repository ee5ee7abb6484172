/*
 * Shows favorite series in a Rail, and clicking a card writes that series into the caller's opened
 * state.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * The remember call has no keys, so the click handler is built once and keeps the opened state
 * from the first composition.
 */
@Composable
fun LazyItemScope.FavoriteSeriesRail(
    favoriteSeries: List<SeriesItem>,
    opened: MutableState<SeriesItem?>,
) = Rail(
    title = "Mis favoritos",
    items = favoriteSeries,
    imageUrl = favoriteSeriesPoster,
    label = ShowsTabSeriesTitle,
    subtitle = favoriteSeriesSubtitle,
    badge = favoriteSeriesBadge,
    onClick = remember { ShowsTabOpenSeries(opened) },
)
