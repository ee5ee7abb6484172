/*
 * Lists recently added series in a Rail, using the same title function and open-series click
 * handler as the favorites rail.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * recentFavoriteBadge(favIds) is not remembered, so it is called again on every recomposition and
 * picks up the current favIds, while the click handler is created only once.
 */
@Composable
fun LazyItemScope.RecentSeriesRail(
    recent: List<SeriesItem>,
    favIds: Set<String>,
    opened: MutableState<SeriesItem?>,
) = Rail(
    title = "Agregados recientemente",
    items = recent,
    imageUrl = recentSeriesPoster,
    label = ShowsTabSeriesTitle,
    badge = recentFavoriteBadge(favIds),
    subtitle = recentSeriesSubtitle,
    key = recentSeriesKey,
    onClick = remember { ShowsTabOpenSeries(opened) },
)
