/*
 * Adds one lazy-list item holding a Rail of in-progress movies, each paired with its resume entry.
 * The movie supplies the id and the cleaned display title. The resume entry supplies the progress
 * label, which ResumePolicy localizes using the spanish flag, and it also supplies the item key. A
 * click passes only the movie, together with urls and onPlay, to playMovie.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.catalog.watchProgress
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * "Seguir viendo" rail: in-progress movies paired with their resume entries.
 * Clicking an entry starts playback of that movie.
 */
fun LazyListScope.continueWatchingRail(
    continueWatching: List<Pair<VodStream, ResumeEntry>>,
    spanish: Boolean,
    urls: PlaybackUrls,
    onPlay: (url: String, title: String, id: Int, type: String, cover: String) -> Unit,
) {
    item {
        // The movie gives the title and poster, while the resume entry gives the progress and the key,
        // so each pair uses both halves.
        Rail(
            title = "Seguir viendo",
            items = continueWatching,
            label = { VodStreamTitle(it.first) },
            imageUrl = { VodStreamIcon(it.first) },
            progress = { (_, entry) -> watchProgress(entry.positionMs, entry.durationMs)?.let { it.fraction to ResumePolicy.labelFor(entry, spanish) } },
            key = { it.second.streamId },
            onClick = { (movie, _) -> playMovie(urls, onPlay, movie) },
        )
    }
}
