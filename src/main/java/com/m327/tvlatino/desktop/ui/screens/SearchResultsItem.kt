/*
 * Draws the series part of the search results: a header counting the matched series, then a rail
 * of series cards that calls onOpenSeries when one is clicked.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.ui.catalog.catalogMetadata

private class SearchResultsItem(
    private val spanish: Boolean,
    private val result: SearchMatches,
    private val onOpenSeries: (SeriesItem) -> Unit,
) {
    @Composable operator fun LazyItemScope.invoke() {
        // The label follows the spanish flag: with 3 matches it reads "Series (3)" when spanish is
        // true and "Shows (3)" when it is false.
        SectionHeader((if (spanish) "Series" else "Shows") + " (${result.series.size})")
        VodSearchRail(result.series, SeriesItem::name, { it.cover }, { s ->
            catalogMetadata(s.name, s.releaseDate, s.rating, s.rating_5based)
        }, onOpenSeries)
    }
}

@Composable
internal fun LazyItemScope.seriesResults(spanish: Boolean, result: SearchMatches, onOpen: (SeriesItem) -> Unit) =
    with(SearchResultsItem(spanish, result, onOpen)) { invoke() }
