/*
 * The ranked row of this week's TMDB trending titles. A title the catalog holds (same title once
 * cleaned and with accents ignored) plays from the catalog; any other says it is not available.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle
import com.m327.tvlatino.desktop.ui.catalog.normalizeCatalogSearch
import com.m327.tvlatino.desktop.ui.components.Rail

/** The catalog entry whose cleaned title equals the trending title, or null. */
internal fun <T> findTrending(item: TmdbItem, catalog: List<T>, name: (T) -> String): T? {
    val wanted = normalizeCatalogSearch(item.displayTitle)
    if (wanted.isEmpty()) return null
    return catalog.firstOrNull { normalizeCatalogSearch(displayCatalogTitle(name(it))) == wanted }
}

@Composable
internal fun TrendingRow(
    trending: List<TmdbItem>,
    allVod: List<VodStream>,
    onNotify: (String) -> Unit,
    urls: PlaybackUrls,
    onPlay: (String, String, Int, String, String) -> Unit,
) {
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    Rail(
        title = if (spanish) "Tendencias de la semana" else "Trending this week",
        items = trending,
        label = { it.displayTitle },
        imageUrl = { it.backdropUrl("w300") },
        cardWidth = 208.dp,
        cardHeight = 117.dp,
        ranked = true,
        onClick = { item ->
            findTrending(item, allVod) { it.name }?.let { playMovie(urls, onPlay, it) }
                ?: onNotify(if (spanish) "${item.displayTitle} no está en tu catálogo" else "${item.displayTitle} is not in your catalog")
        },
    )
}
