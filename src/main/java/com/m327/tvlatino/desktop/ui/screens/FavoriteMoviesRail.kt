/*
 * Adds one lazy-list item holding a Rail of the user's saved movies, titled with the cleaned
 * catalog name. Opening a movie means writing it into the shared openedMovie state.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * "Mis favoritos" rail: the user's saved movies. Clicking one opens its details.
 */
fun LazyListScope.favoriteMoviesRail(
    favoriteMovies: List<VodStream>,
    openedMovie: MutableState<VodStream?>,
) {
    item {
        // Every entry carries the ♥ badge. The date extra is left out when addedMs is null.
        // Assigning openedMovie.value makes Compose readers of that state update.
        Rail(
            title = "Mis favoritos",
            items = favoriteMovies,
            key = { it.streamId.toString() },
            label = VodStreamTitle,
            imageUrl = VodStreamIcon,
            badge = { "♥" },
            extra = { m -> m.addedMs?.let { toDateLabel(it) } },
            onClick = { openedMovie.value = it },
        )
    }
}
