/*
 * Shows a "Continue watching" rail of resume entries, titled in Spanish or English by the current
 * language. Titles and images come from each entry through continueTitle and continueImage. Clicking a
 * "vod" card sets the shared openedMovie state from the movie map. Any other kind starts playback
 * through onPlay with a resume URL.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.components.Rail
import com.m327.tvlatino.desktop.ui.catalog.watchProgress

@Composable
fun LazyItemScope.ContinueWatchingItem(continueWatching: List<ResumeEntry>, language: State<AppLanguage>, continueMovies: Map<Int, VodStream>, continueSeries: Map<String, SeriesItem>, onPlay: (String, String, Int, String, String?) -> Unit, urls: PlaybackUrls, openedMovie: MutableState<VodStream?>) {
    // The progress lambda is remembered per language State object but reads language.value on each
    // call, so its labels follow language changes. Entries with no watchProgress result show no
    // progress.
    Rail(if (language.value == AppLanguage.ES) "Seguir viendo" else "Continue watching", continueWatching, cardWidth = 116.dp, cardHeight = 174.dp, label = { continueTitle(continueMovies, continueSeries)(it) }, imageUrl = { continueImage(continueMovies, continueSeries)(it) }, progress = remember(language) { { entry: ResumeEntry -> watchProgress(entry.positionMs, entry.durationMs)?.let { progress -> progress.fraction to remainingLabel(progress.remainingMs, language.value == AppLanguage.ES) } } }, key = { "${it.kind}:${it.streamId}" }, onClick = {
        // Movies open their detail view; episodes resume playback directly.
        if (it.kind == "vod") { openedMovie.value = continueMovies[it.streamId] }
        else { onPlay(urls.resumeEpisode(it), it.title, it.streamId, "series", it.posterUrl) }
    })
}
