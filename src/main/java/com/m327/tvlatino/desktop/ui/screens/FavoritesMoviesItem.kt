/*
 * Renders favorite movies as a titled rail for a lazy list, and a click writes that movie into the
 * shared openedMovie state so composables reading it recompose.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.ui.components.Rail

class FavoritesMoviesItem(
    private val movies: List<VodStream>,
    private val openedMovie: MutableState<VodStream?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Unlike the 30-channel live row, this passes every movie, keying cards by stream_id and
        // using rating as the subtitle.
        Rail(
            title = "Películas favoritas",
            items = movies,
            key = { it.stream_id },
            label = { it.name },
            imageUrl = { it.stream_icon },
            subtitle = { it.rating },
            onClick = { openedMovie.value = it },
        )
    }

}
