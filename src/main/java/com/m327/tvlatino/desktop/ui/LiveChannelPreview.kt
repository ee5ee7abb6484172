/*
 * A small muted player of a live channel for the guide's preview pane. It plays the stream, moves
 * to the fallback (the .ts twin of an HLS stream when none is given) once PlaybackRecovery sees the
 * stream fail or stall, and calls onError when the last source fails too or VLC is missing.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

@Composable
fun LiveChannelPreview(streamUrl: String, fallbackUrl: String?, modifier: Modifier = Modifier, onError: () -> Unit = {}) {
    val surface = rememberVlcSurface()
    val error = rememberUpdatedState(onError)
    val component = surface?.component
    if (component == null) {
        LaunchedEffect(surface) { if (surface != null) error.value() }
        Box(modifier.background(Color.Black))
        return
    }
    val failed = remember { AtomicBoolean(false) }
    DisposableEffect(component) {
        val events = object : MediaPlayerEventAdapter() {
            override fun error(mediaPlayer: MediaPlayer) = failed.set(true)
            override fun finished(mediaPlayer: MediaPlayer) = failed.set(true)
        }
        component.mediaPlayer().events().addMediaPlayerEventListener(events)
        onDispose { runCatching { component.mediaPlayer().events().removeMediaPlayerEventListener(events) } }
    }
    LaunchedEffect(component) {
        val player = component.mediaPlayer()
        for (source in listOfNotNull(streamUrl, fallbackUrl ?: liveTsFallback(streamUrl)).distinct()) {
            val probe = VlcProgressProbe()
            val recovery = PlaybackRecovery(true, RecoveryMonotonicClock)
            failed.set(false)
            recovery.begin()
            player.media().play(source, *VlcPlaybackMode.NORMAL.options(VlcPlaybackMode.NORMAL.defaultMs), ":no-audio")
            // The first failure or stall of a source moves on; the preview never waits for a retry.
            while (isActive && recovery.phase != PlaybackPhase.RETRY_WAIT) {
                delay(500)
                val stats = runCatching { player.media().info()?.statistics() }.getOrNull()
                val progressed = probe.observe(player.status().isPlaying, player.status().time(), stats?.picturesDisplayed(), null)
                recovery.observe(
                    when {
                        failed.getAndSet(false) -> PlaybackSignal.FAILED
                        progressed -> PlaybackSignal.PROGRESS
                        else -> PlaybackSignal.WAITING
                    },
                )
            }
        }
        error.value()
    }
    SwingPanel(background = Color.Black, factory = MediaComponentProvider(component), modifier = modifier)
}
