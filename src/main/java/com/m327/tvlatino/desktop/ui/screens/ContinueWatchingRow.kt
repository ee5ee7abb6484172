/*
 * The home dashboard's "Continue watching" row: hands the entries and catalog lookups to
 * ContinueWatchingItem, and words the time left on each card.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.ResumeEntry

@Composable
internal fun LazyItemScope.ContinueWatchingRow(
    entries: List<ResumeEntry>,
    language: AppLanguage,
    movies: Map<Int, VodStream>,
    series: Map<String, SeriesItem>,
    onPlay: (String, String, Int, String, String?) -> Unit,
    urls: PlaybackUrls,
    openedMovie: MutableState<VodStream?>,
) = ContinueWatchingItem(entries, rememberUpdatedState(language), movies, series, onPlay, urls, openedMovie)

/** "Quedan 1 h 5 min" / "1 h 5 min left"; under a minute counts as one minute. */
internal fun remainingLabel(remainingMs: Long, spanish: Boolean): String {
    val minutes = ((remainingMs + 59_999L) / 60_000L).coerceAtLeast(1L)
    val time = if (minutes >= 60) "${minutes / 60} h ${minutes % 60} min" else "$minutes min"
    return if (spanish) "Quedan $time" else "$time left"
}
