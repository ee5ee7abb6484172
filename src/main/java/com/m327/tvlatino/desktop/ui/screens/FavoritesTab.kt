/*
 * The Favorites tab: the starred channels, movies and series found in the catalog, one row each.
 * A channel plays; a movie or series is written into openedMovie / openedSeries for HomeScreen.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Favorites

/**
 * The catalog supplies the items and Favorites.flow supplies the ids. Only ids still found in the
 * catalog are listed, so a favorite missing from the catalog simply does not appear.
 */
@Composable
internal fun FavoritesTab(
    catalog: Catalog,
    spanish: Boolean,
    urls: PlaybackUrls,
    onPlay: (String, String, Int, String, String?) -> Unit,
    openedMovie: MutableState<VodStream?>,
    openedSeries: MutableState<SeriesItem?>,
) {
    // Collecting the flow recomposes this tab whenever a favorite is toggled anywhere.
    val favorites by Favorites.flow.collectAsState()
    // Ids are matched as strings: each stream_id goes through toString and is looked up in
    // favorites.live. filter keeps catalog order. The list is recomputed only when the catalog or
    // favorites change.
    val live = remember(catalog, favorites) { catalog.liveStreams.filter { it.stream_id.toString() in favorites.live } }
    val movies = remember(catalog, favorites) { catalog.vodStreams.filter { it.stream_id.toString() in favorites.vod } }
    val series = remember(catalog, favorites) { catalog.series.filter { it.series_id.toString() in favorites.series } }
    // The empty message depends on catalog matches, so it shows even when Favorites holds ids, as
    // long as none of them are found.
    if (live.isEmpty() && movies.isEmpty() && series.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                if (spanish) "Aún no tienes favoritos." else "No favorites yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Returning early keeps the list below from being composed.
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // Each section is one lazy item with a fixed key, added only when it has entries. Each
        // helper returns a function that is invoked on the item scope (this).
        if (live.isNotEmpty()) item(key = "live") { FavoritesLiveItem(live, onPlay, urls)(this) }
        if (movies.isNotEmpty()) item(key = "movies") { FavoritesMoviesItem(movies, openedMovie)(this) }
        if (series.isNotEmpty()) item(key = "series") { FavoritesSeriesItem(series, openedSeries)(this) }
    }
}
