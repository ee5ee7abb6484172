/*
 * The Series tab. "Inicio" shows continue watching (episodes resume at once), My list and recently
 * added series; "Categorías" opens the category browser. A series opens its detail sheet with its
 * seasons and episodes. Adult categories are left out while parental control hides them.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.rememberPlaybackUrls
import com.m327.tvlatino.desktop.ui.theme.textMuted

/**
 * Builds the Series tab from the shared catalog; hideAdultActive drives the adult filter, and
 * onPlay is passed unchanged to the continue-watching rail and the detail sheet.
 */
@Composable
fun ShowsTab(
    credentials: Credentials,
    hideAdultActive: Boolean,
    catalog: Catalog,
    catalogLoading: Boolean,
    onPlay: (String, String, Int, String, String?) -> Unit,
    onNotify: (String) -> Unit,
) {
    // Kept as a State rather than a value because remoteTrending takes the State itself.
    val language = LanguagePrefs.flow.collectAsState()
    val spanish = language.value == AppLanguage.ES
    val urls = rememberPlaybackUrls(credentials)
    val favBlob by Favorites.flow.collectAsState()
    val resume by ResumeStore.entries.collectAsState()
    // The series whose detail sheet is open, or null for none; the rails and the category browser
    // set it, and the sheet's close callback clears it.
    val opened = remember { mutableStateOf<SeriesItem?>(null) }
    // True shows the category browser, false the home rails; TabSectionChips flips it.
    val browsing = rememberSaveable { mutableStateOf(false) }
    val trending = remember { mutableStateOf<List<TmdbItem>>(emptyList()) }
    // Keyed on the language value, so switching language fetches trending titles again and
    // replaces the list; until the first fetch returns, the list is empty.
    LaunchedEffect(language.value) { trending.value = remoteTrending(TMDB_API_KEY, language) }
    // Recomputed only when either catalog list or the hide flag changes; every list below is built
    // from these filtered results.
    val (categories, series) = remember(catalog.seriesCategories, catalog.series, hideAdultActive) {
        withoutAdult(hideAdultActive, catalog.seriesCategories, catalog.series, { it.category_id }, { it.name })
    }
    val favIds = favBlob.series
    val continueSeries = resume.filter { it.kind == "series" }
    // Keeps catalog order; ids are compared as strings because favIds is checked against
    // series_id.toString().
    val favoriteSeries = remember(series, favIds) { series.filter { it.series_id.toString() in favIds } }
    // last_modified is the server's epoch-seconds text; the newest come first.
    val recent = remember(series) { series.filter { it.last_modified?.toLongOrNull() != null }.sortedByDescending { it.last_modified!!.toLong() }.take(30) }
    // Trending order is kept, trending titles with no catalog match are dropped, and distinct
    // removes a series matched by two trending titles.
    val featured = remember(trending.value, series) { trending.value.mapNotNull { findTrending(it, series) { s -> s.name } }.distinct() }
    // Comes after every remember call, so the remembered state keeps its slots while no playback
    // route exists.
    if (urls == null) return NoPlaybackRoute(spanish)
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            TabSectionChips(browsing, spanish, catalogLoading)
            if (browsing.value) {
                CatalogCategoryBrowser(
                    categories = categories,
                    items = series,
                    featured = featured,
                    categoryOf = { it.category_id },
                    itemId = { it.series_id.toString() },
                    itemName = { it.name },
                    imageUrl = recentSeriesPoster,
                    itemMetadata = ::seriesMetadata,
                    favoriteIds = favIds,
                    favoriteCategoryIds = favBlob.seriesCategories,
                    spanish = spanish,
                    onOpen = ShowsTabOpenSeries(opened),
                    onToggleFavorite = { Favorites.toggle(FavoriteKind.SERIES, it.series_id.toString()) },
                    onToggleCategory = { Favorites.toggle(FavoriteKind.SERIES_CATEGORY, it) },
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Each rail is added only when it has entries, under a fixed key; this rail
                    // gets onPlay and urls instead of opened.
                    if (continueSeries.isNotEmpty()) item(key = "cw") { ContinueSeriesRail(continueSeries, spanish, onPlay, urls) }
                    if (favoriteSeries.isNotEmpty()) item(key = "fav") { FavoriteSeriesRail(favoriteSeries, opened) }
                    if (recent.isNotEmpty()) item(key = "recent") { RecentSeriesRail(recent, favIds, opened) }
                    // Uses the filtered list, so a catalog whose series all sit in hidden adult
                    // categories also shows this message once loading ends.
                    if (series.isEmpty() && !catalogLoading) {
                        item { Text(if (spanish) "No hay series en el catálogo." else "No series in the catalog.", color = textMuted, modifier = Modifier.padding(24.dp)) }
                    }
                }
            }
        }
        // Drawn last inside the Box so the sheet covers the rails; its close callback sets opened
        // back to null.
        opened.value?.let { SeriesDetails(it, credentials, urls, onPlay) { opened.value = null } }
    }
}
