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
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * "Seguir viendo" rail: in-progress movies paired with their resume entries.
 * Clicking an entry starts playback of that movie.
 */
fun LazyListScope.continueWatchingRail(
    continueWatching: List<Pair<VodStream, ResumeEntry>>,
    spanish: Boolean,
    urls: PlaybackUrls,
    onPlay: (streamId: String, ext: String, positionSeconds: Int, title: String, overview: String) -> Unit,
) {
    item {
        // idOf reads the movie's numeric streamId as a string, while keyOf takes the resume
        // entry's streamId, so each pair uses both halves.
        Rail(
            title = "Seguir viendo",
            items = continueWatching,
            idOf = { it.first.streamId.toString() },
            titleOf = { it.first.name.displayCatalogTitle() },
            labelOf = { ResumePolicy.labelFor(it.second, spanish) },
            keyOf = { it.second.streamId },
            onClick = { (movie, _) -> playMovie(urls, onPlay, movie) },
        )
    }
}
