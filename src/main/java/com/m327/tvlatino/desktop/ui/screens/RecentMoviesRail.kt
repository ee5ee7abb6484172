/*
 * Adds one lazy-list item holding a Rail of recent movies, each showing its cleaned title, plot
 * subtitle and optional added-date label. Movies found in favIds get a ♥ badge. A click stores the
 * movie in openedMovie.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * "Agregados recientemente" rail: the newest movies. Favorited movies carry a
 * ♥ badge. Clicking one opens its details.
 */
fun LazyListScope.recentMoviesRail(
    recent: List<VodStream>,
    favIds: Set<String>,
    openedMovie: MutableState<VodStream?>,
) {
    item {
        // The badge test matches the string form of streamId against favIds, so streamId 42 shows
        // ♥ only if "42" is in the set. Any other movie gets a null badge.
        Rail(
            title = "Agregados recientemente",
            items = recent,
            key = { it.streamId.toString() },
            label = VodStreamTitle,
            imageUrl = VodStreamIcon,
            badge = { m -> if (m.streamId.toString() in favIds) "♥" else null },
            extra = { m -> m.addedMs?.let { toDateLabel(it) } },
            subtitle = { it.plot },
            onClick = { openedMovie.value = it },
        )
    }
}
