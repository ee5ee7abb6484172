/*
 * The Home tab: the featured title's backdrop behind the dashboard list, the clock (HomeScreen's
 * minute ticker) and weather line, continue watching, a row of channels and the newest movies
 * and series.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.LongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.api.WeatherClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.ui.components.PlayerHomeBackdrop
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
internal fun HomeDashboard(
    catalog: Catalog,
    language: State<AppLanguage>,
    urls: PlaybackUrls,
    onPlay: (String, String, Int, String, String?) -> Unit,
    openedMovie: MutableState<VodStream?>,
    openedSeries: MutableState<SeriesItem?>,
    now: LongState,
    weather: State<WeatherClient.Snapshot?>,
) {
    val spanish = language.value == AppLanguage.ES
    var featured by remember { mutableStateOf<TmdbItem?>(null) }
    LaunchedEffect(spanish) { featured = remoteTrending(TMDB_API_KEY, language).firstOrNull() }
    val clock = homeClock(now.longValue, spanish, weather.value)

    val resume by ResumeStore.entries.collectAsState()
    val continueMovies = remember(resume, catalog.vodStreams) {
        val ids = resume.filter { it.kind == "vod" }.map { it.streamId }.toSet()
        catalog.vodStreams.filter { it.stream_id in ids }.associateBy { it.stream_id }
    }
    val continueSeries = remember(resume, catalog.series) {
        val names = resume.filter { it.kind != "vod" }.map { it.title.substringBefore(" — ") }.toSet()
        catalog.series.filter { it.name in names }.associateBy { it.name }
    }
    val recentMovies = remember(catalog.vodStreams) { catalog.vodStreams.sortedByDescending { it.addedMs ?: 0L }.take(20) }
    val recentSeries = remember(catalog.series) {
        catalog.series.sortedByDescending { it.last_modified?.toLongOrNull() ?: 0L }.take(20)
    }
    PlayerHomeBackdrop(featured?.backdropUrl("w1280")) {
        LazyColumn(
            Modifier.fillMaxSize(),
            content = HomeDashboardLazyContent(
                resume, catalog.liveStreams.take(30), recentMovies, recentSeries, featured, clock, language,
                continueMovies, continueSeries, onPlay, urls, openedMovie, openedSeries,
            ),
        )
    }
}

/** Time and date in the device zone, worded for the app language. */
internal fun homeClock(now: Long, spanish: Boolean, weather: WeatherClient.Snapshot?): HomeClock {
    val locale = if (spanish) Locale.forLanguageTag("es") else Locale.US
    val at = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())
    val time = DateTimeFormatter.ofPattern(if (spanish) "HH:mm" else "h:mm a", locale).format(at)
    val date = DateTimeFormatter.ofPattern(if (spanish) "EEEE d 'de' MMMM" else "EEEE, MMMM d", locale).format(at)
    return HomeClock(time, date.replaceFirstChar { it.titlecase(locale) }, weather)
}
