/*
 * Builds the home dashboard's lazy list. One object holds the catalog lists and the shared state
 * holders, and it serves as the content function for a LazyListScope. Items are emitted in screen
 * order: a hero, optional rows for continue watching, live channels, recent movies and recent
 * series, then a bottom spacer. Live and continue-watching rows get onPlay and urls so they can
 * start playback. Movie and series cards only write the chosen item into the shared openedMovie or
 * openedSeries holder, which other code reads.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * Implementing (LazyListScope) -> Unit lets an instance be passed wherever a lazy-list
 * content lambda is expected.
 */
internal class HomeDashboardLazyContent(
    private val continueWatching: List<ResumeEntry>,
    private val live: List<LiveStream>,
    private val movies: List<VodStream>,
    private val series: List<SeriesItem>,
    private val featured: TmdbItem?,
    private val clock: HomeClock,
    private val language: State<AppLanguage>,
    private val continueMovies: Map<Int, VodStream>,
    private val continueSeries: Map<String, SeriesItem>,
    private val onPlay: (url: String, title: String, id: Int, type: String, cover: String?) -> Unit,
    private val urls: PlaybackUrls,
    private val openedMovie: MutableState<VodStream?>,
    private val openedSeries: MutableState<SeriesItem?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The hero item is always emitted, even when featured is null, in which case FeaturedHero
        // receives null.
        scope.item {
            FeaturedHero(
                item = featured,
                clock = clock,
                language = language.value
            )
        }
        // Empty lists skip their row entirely. Each row's fixed string key keeps its identity when
        // neighbouring rows appear or disappear, and keys must stay unique within this list.
        if (continueWatching.isNotEmpty()) {
            scope.item(key = "continue") {
                // This row receives openedMovie but not openedSeries.
                ContinueWatchingRow(
                    entries = continueWatching,
                    language = language.value,
                    movies = continueMovies,
                    series = continueSeries,
                    onPlay = onPlay,
                    urls = urls,
                    openedMovie = openedMovie
                )
            }
        }
        if (live.isNotEmpty()) {
            scope.item(key = "live") {
                LiveItem(
                    live = live,
                    onPlay = onPlay,
                    urls = urls
                )
            }
        }
        if (movies.isNotEmpty()) {
            scope.item(key = "recentMovies") {
                Rail(
                    title = "Películas recién agregadas",
                    items = movies,
                    cardWidth = 116.dp,
                    cardHeight = 174.dp,
                    imageUrl = { m -> m.streamIcon },
                    label = { m -> displayCatalogTitle(m.name) },
                    badge = { "NEW" },
                    onClick = remember { { m: VodStream -> openedMovie.value = m } }
                )
            }
        }
        if (series.isNotEmpty()) {
            scope.item(key = "recentSeries") {
                Rail(
                    title = "Series recién agregadas",
                    items = series,
                    cardWidth = 116.dp,
                    cardHeight = 174.dp,
                    imageUrl = { s -> s.cover },
                    label = { s -> displayCatalogTitle(s.name) },
                    badge = { "NEW" },
                    onClick = remember { { s: SeriesItem -> openedSeries.value = s } }
                )
            }
        }
        // The spacer is unkeyed and always last, adding 32.dp of space below the final row.
        scope.item {
            Spacer(Modifier.height(32.dp))
        }
    }

}
