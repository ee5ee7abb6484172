/*
 * Cleanup for a DisposableEffect: when the player leaves composition, it stops the sleep timer and
 * takes the media component out of fullscreen. Both steps run in that order on every dispose.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import java.awt.Frame
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

internal fun DisposableEffectScope.PlayerSessionDisposable(
    sleepTimer: PlaybackSleepTimer,
    mediaComponent: CallbackMediaPlayerComponent,
    fullscreenFrame: MutableState<Frame?>,
): DisposableEffectResult = onDispose {
    sleepTimer.cancel()
    // Passing false restores the windowed state that fullscreenFrame tracks.
    setFullscreen(mediaComponent, fullscreenFrame, false)
}
