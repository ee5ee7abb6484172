/*
 * The per-card values of the Series tab's rails (poster, subtitle, badge, key) and of its
 * continue-watching rail, whose cards are resume entries of episodes.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.catalog.catalogMetadata
import com.m327.tvlatino.desktop.ui.catalog.watchProgress

internal val recentSeriesPoster: (SeriesItem) -> String? = { it.cover }
internal val favoriteSeriesPoster: (SeriesItem) -> String? = { it.cover }

/** Year, quality and rating of the series, e.g. "2021 · ★ 7.5". */
internal val recentSeriesSubtitle: (SeriesItem) -> String? = { seriesMetadata(it).joinToString(" · ") }
internal val favoriteSeriesSubtitle: (SeriesItem) -> String? = recentSeriesSubtitle

internal fun seriesMetadata(series: SeriesItem) = catalogMetadata(series.name, series.releaseDate, series.rating, series.rating_5based)

internal fun recentFavoriteBadge(favIds: Set<String>): (SeriesItem) -> String? = { if (it.series_id.toString() in favIds) "♥" else null }
internal val favoriteSeriesBadge: (SeriesItem) -> String? = { "♥" }
internal val recentSeriesKey: (SeriesItem) -> Any = { it.series_id }

// Continue watching: the entry's poster, its title ("Series · T1 E2"), and its progress with the resume label.
internal val continueSeriesPoster: (ResumeEntry) -> String? = { it.posterUrl }
internal val continueSeriesTitle: (ResumeEntry) -> String = { it.title }
internal fun continueSeriesFormatter(spanish: Boolean): (ResumeEntry) -> Pair<Float, String>? = { entry ->
    watchProgress(entry.positionMs, entry.durationMs)?.let { it.fraction to ResumePolicy.labelFor(entry, spanish) }
}
internal val continueSeriesKey: (ResumeEntry) -> Any = { "${it.kind}:${it.streamId}" }
