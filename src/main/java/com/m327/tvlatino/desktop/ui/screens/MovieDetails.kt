/*
 * A movie's detail sheet over the tabs: poster, cleaned title, year/quality/rating, plot, and the
 * Play button, which reads as a resume offer (with the time left) once the movie was partly
 * watched; the star adds it to My list or takes it out.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.ui.catalog.catalogMetadata
import com.m327.tvlatino.desktop.ui.catalog.watchProgress
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.theme.bgDark
import com.m327.tvlatino.desktop.ui.theme.textMuted

@Composable
fun MovieDetails(
    movie: VodStream,
    urls: PlaybackUrls,
    onPlay: (String, String, Int, String, String) -> Unit,
    onClose: () -> Unit,
) {
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    val favorites by Favorites.flow.collectAsState()
    val resume by ResumeStore.entries.collectAsState()
    val entry = resume.firstOrNull { it.kind == "vod" && it.streamId == movie.stream_id }
    val favorite = movie.stream_id.toString() in favorites.vod
    val title = VodStreamTitle(movie)
    DetailsSheet(movie.stream_icon, title, 220.dp, catalogMetadata(movie.name, null, movie.rating, movie.rating_5based), movie.plot, Int.MAX_VALUE) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { playMovie(urls, onPlay, movie) }) {
                Text(
                    if (entry != null && watchProgress(entry.positionMs, entry.durationMs) != null) ResumePolicy.labelFor(entry, spanish)
                    else if (spanish) "Reproducir" else "Play",
                )
            }
            MyListAndClose(favorite, spanish, { Favorites.toggle(FavoriteKind.VOD, movie.stream_id.toString()) }, onClose)
        }
    }
}

/**
 * The detail sheets' frame: a 2:3 poster [posterWidth] wide beside the title, the metadata line and
 * the plot (at most [plotMaxLines] lines), then [content].
 */
@Composable
internal fun DetailsSheet(
    image: String?,
    title: String,
    posterWidth: Dp,
    metadata: List<String>,
    plot: String?,
    plotMaxLines: Int,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The sheet swallows clicks so the tab under it does not react.
    Box(Modifier.fillMaxSize().background(bgDark.copy(alpha = 0.97f)).pointerInput(Unit) { detectTapGestures { } }) {
        Row(Modifier.padding(32.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            RemoteImage(image, title, Modifier.size(posterWidth, posterWidth * 1.5f))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                if (metadata.isNotEmpty()) Text(metadata.joinToString(" · "), color = textMuted, fontSize = 14.sp)
                plot?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp, maxLines = plotMaxLines) }
                content()
            }
        }
    }
}

/** The detail sheets' My list toggle and Close button. */
@Composable
internal fun MyListAndClose(favorite: Boolean, spanish: Boolean, onToggle: () -> Unit, onClose: () -> Unit) {
    OutlinedButton(onClick = onToggle) {
        Text(
            when {
                favorite && spanish -> "Quitar de Mi lista"
                favorite -> "Remove from My list"
                spanish -> "Agregar a Mi lista"
                else -> "Add to My list"
            },
        )
    }
    TextButton(onClick = onClose) { Text(if (spanish) "Cerrar" else "Close") }
}
