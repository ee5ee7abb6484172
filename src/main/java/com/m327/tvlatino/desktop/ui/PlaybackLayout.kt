/*
 * Builds the playback overlay pieces: a titled drawer with a close action and a scrolling body, a
 * list of selectable tracks, and a transport bar with play, seek, volume and panel toggles. None
 * of these functions holds state. Each one renders only from the values passed in and reports
 * every tap through a callback, so the caller owns playback state and decides what each action
 * does. Each visible label comes from copy, which is given the Spanish text first and the English
 * text second.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.borderSubtle

/**
 * Draws a glass panel with a heading row, then a divider, then the caller's body. The close button
 * in the heading row calls onClose.
 */
@Composable
internal fun PlaybackDrawer(
    title: String,
    language: AppLanguage,
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    body: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.playerGlass().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the heading all the width the close button doesn't use, which keeps
            // the button pinned to the right edge.
            Box(Modifier.weight(1f)) { PlayerHeading(title) }
            PlayerAction(copy(language, "Cerrar menú", "Close menu"), Icons.Filled.Close, compact = true, onClick = onClose)
        }
        HorizontalDivider(color = borderSubtle)
        // weight with fill = false lets the body shrink to its content instead of always filling
        // the panel. It also caps the body at the height left after the heading and divider, so
        // scrolling starts only when the content overflows.
        Column(Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) { body() }
    }
}

/**
 * Shows each track as a full-width button, highlights the one whose id equals selected, and passes
 * the tapped id to onPick. An empty list shows a spinner with a loading message, or a "no
 * alternate tracks" message once loading is false.
 */
@Composable
internal fun PlaybackTrackList(
    tracks: List<Pair<Int, String>>,
    selected: Int,
    loading: Boolean,
    language: AppLanguage,
    icon: ImageVector,
    offOption: Boolean = false,
    onPick: (Int) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (tracks.isNotEmpty()) {
            tracks.forEach { (id, name) ->
                // Id -1 is the "off" entry when offered; generic "Pista N" names get a localized label.
                val label = when {
                    // Without offOption, an id of -1 gets no special label and falls through to
                    // the name checks.
                    offOption && id == -1 -> copy(language, "Desactivados", "Off")
                    // For example, (2, "Pista 2") shows "Pista 2" in Spanish and "Track 2" in
                    // English. (2, "Pista 3") keeps its own name, because the number must match
                    // the id.
                    name == "Pista $id" -> copy(language, name, "Track $id")
                    else -> name
                }
                PlayerAction(label, icon, active = id == selected, modifier = Modifier.fillMaxWidth(), onClick = { onPick(id) })
            }
        } else Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            if (loading) CircularProgressIndicator(Modifier.size(16.dp), color = accentLight, strokeWidth = 2.dp)
            // The polite live region lets screen readers announce the text when it switches from
            // the loading message to the empty message.
            Text(if (loading) copy(language, "Cargando pistas…", "Loading tracks…") else copy(language, "No hay pistas alternativas.", "No alternate tracks are available."), color = playerSecondary, fontSize = 13.sp, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun PlaybackTransport(
    language: AppLanguage,
    seekable: Boolean,
    playing: Boolean,
    canPlay: Boolean,
    muted: Boolean,
    volume: Int,
    audioOpen: Boolean,
    subtitlesOpen: Boolean,
    fullscreen: Boolean,
    onPlayPause: () -> Unit,
    onSkip: (Long) -> Unit,
    onMute: () -> Unit,
    onVolume: (Int) -> Unit,
    onAudio: () -> Unit,
    onSubtitles: () -> Unit,
    onFullscreen: () -> Unit,
) {
    // The outer FlowRow keeps each of the three groups (seek and play, volume, panel toggles)
    // together. When the width is too narrow, it moves whole groups onto new centered lines.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // Seek buttons appear only when seekable is true. onSkip receives a signed offset in
            // milliseconds, so −30 s passes -30000.
            if (seekable) {
                PlayerAction("−30 s", Icons.Filled.Replay) { onSkip(-30_000L) }
                PlayerAction("−10 s", Icons.Filled.Replay10) { onSkip(-10_000L) }
            }
            // The primary button is disabled when canPlay is false. Its label and icon switch
            // between pause and play according to playing.
            PlayerAction(if (playing) copy(language, "Pausar", "Pause") else copy(language, "Reproducir", "Play"), if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, primary = true, enabled = canPlay, onClick = onPlayPause)
            if (seekable) {
                PlayerAction("+10 s", Icons.Filled.Forward10) { onSkip(10_000L) }
                PlayerAction("+30 s", Icons.Filled.FastForward) { onSkip(30_000L) }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon shows sound off when muted is true or volume is 0, but the active highlight
            // follows muted only. An unmuted volume of 0 therefore shows the off icon without the
            // highlight.
            PlayerAction(if (muted) copy(language, "Activar sonido", "Unmute") else copy(language, "Silenciar", "Mute"), if (muted || volume == 0) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp, compact = true, active = muted, onClick = onMute)
            // The slider runs from 0 to 150, and its float value is truncated by toInt, so 87.9
            // reports 87.
            PlayerSlider(copy(language, "Volumen", "Volume"), volume.toFloat(), { onVolume(it.toInt()) }, Modifier.width(92.dp), range = 0f..150f)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            // "Audio" is the same word in both languages, so it isn't passed through copy.
            PlayerAction("Audio", Icons.Filled.Audiotrack, compact = true, active = audioOpen, onClick = onAudio)
            PlayerAction(copy(language, "Subtítulos", "Subtitles"), Icons.Filled.Subtitles, compact = true, active = subtitlesOpen, onClick = onSubtitles)
            PlayerAction(if (fullscreen) copy(language, "Salir de pantalla completa", "Exit full screen") else copy(language, "Pantalla completa", "Full screen"), if (fullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen, compact = true, active = fullscreen, onClick = onFullscreen)
        }
    }
}
