/*
 * Fills a lazy list with the movies tab in a fixed order: an optional hero banner, then either a
 * trending row or a TMDB hint, then continue-watching, favorite and recent rows, one rail per
 * category, and a bottom spacer. Each row appears only when its list is non-empty. Clicks write
 * into caller-owned MutableState (heroInfoItem, openedMovie) instead of navigating, so the caller
 * decides what to show next.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.FavoritesBlob
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.components.Rail

internal fun LazyListScope.MoviesTabContent(
    hero: TmdbItem?,
    continueWatching: List<Pair<VodStream, ResumeEntry>>,
    favoriteMovies: List<VodStream>,
    recent: List<VodStream>,
    categories: List<Pair<Category, List<VodStream>>>,
    heroInfoItem: MutableState<TmdbItem?>,
    trending: MutableState<List<TmdbItem>>,
    allVod: List<VodStream>,
    onNotify: (String) -> Unit,
    urls: PlaybackUrls,
    onPlay: (url: String, title: String, id: Int, type: String, cover: String) -> Unit,
    spanish: Boolean,
    openedMovie: MutableState<VodStream?>,
    favIds: Set<String>,
    favBlob: State<FavoritesBlob>,
) {
    hero?.let { h ->
        item {
            // onInfo only stores the hero item, and whoever observes heroInfoItem handles what is
            // shown for it.
            HeroBanner(item = h, onInfo = { heroInfoItem.value = h })
        }
    }
    // Reading trending.value here means that filling the list later switches this branch from the
    // hint to the row on the next build.
    if (trending.value.isNotEmpty()) {
        item(key = "trending") {
            TrendingRow(trending.value, allVod, onNotify, urls, onPlay)
        }
    } else if (TMDB_API_KEY.isBlank()) {
        // Without a TMDB key there is no trending data, so show a hint instead.
        item(key = "tmdb_hint") {
            TmdbHint()
        }
    }
    if (continueWatching.isNotEmpty()) {
        continueWatchingRail(continueWatching, spanish, urls, onPlay)
    }
    if (favoriteMovies.isNotEmpty()) {
        favoriteMoviesRail(favoriteMovies, openedMovie)
    }
    if (recent.isNotEmpty()) {
        recentMoviesRail(recent, favIds, openedMovie)
    }
    // Category ids serve as item keys, so each must be unique across categories, because Compose
    // rejects duplicate keys within one lazy list.
    items(categories, key = { it.first.category_id }) { (cat, movies) ->
        Rail(
            title = cat.category_name,
            items = movies,
            key = StreamIdKey,
            label = { it.name },
            isFavorite = { favIds.contains(it.stream_id.toString()) },
            imageUrl = { it.stream_icon },
            categoryPinned = favBlob.value.vodCategories.contains(cat.category_id),
            onTogglePin = { toggleVodCategoryFavorite(cat.category_id) },
            onClick = remember { OpenVodStream(openedMovie) },
        )
    }
    // The trailing 24 dp spacer keeps the last rail from sitting flush against the bottom edge of
    // the list.
    item {
        Spacer(Modifier.height(24.dp))
    }
}
