/*
 * Fetches this week's trending titles of every media type from TMDB, in es-MX or en-US according
 * to the app language.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.State
import com.m327.tvlatino.desktop.api.TmdbClient
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.data.AppLanguage

// The last answer per language: Home, Movies and Series each ask whenever they open, so a tab
// switch reuses it for an hour instead of calling TMDB again. Failures are not kept.
private val trendingCache = java.util.concurrent.ConcurrentHashMap<AppLanguage, Pair<Long, List<TmdbItem>>>()

// Any failure yields an empty list.
internal suspend fun remoteTrending(
    key: String,
    language: State<AppLanguage>,
): List<TmdbItem> = runCatching {
    val tag = language.value
    trendingCache[tag]?.takeIf { System.currentTimeMillis() - it.first < 3_600_000L }?.let { return@runCatching it.second }
    // Filtering runs before distinctBy and take, so the result holds the first eight distinct
    // titles that have a backdrop.
    TmdbClient.api.trending(
        "all",
        "week",
        key,
        if (language.value == AppLanguage.ES) "es-MX" else "en-US",
    ).results
        .filter { it.backdropUrl("w1280") != null }
        .distinctBy { it.displayTitle }
        .take(8)
        .also { trendingCache[tag] = System.currentTimeMillis() to it }
}.getOrDefault(emptyList())
