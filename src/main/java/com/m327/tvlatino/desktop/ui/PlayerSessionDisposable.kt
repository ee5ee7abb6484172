/*
 * Undoes the wiring of a player session when Compose disposes the effect that returned it. It
 * stops the click timer, then detaches the focus listener, the key dispatcher and the mouse
 * listener that the session attached.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import java.awt.Frame
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.Timer

import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

internal class PlayerSessionDisposable(
    private val click: Timer,
    private val focus: KeyboardFocusManager,
    private val focusChange: PropertyChangeListener,
    private val dispatcher: KeyEventDispatcher,
    private val surface: JComponent,
    private val mouse: PlayerMouseListener,
) : DisposableEffectResult {
    override fun dispose() {
        click.stop()
        focus.removePropertyChangeListener("focusedWindow", focusChange)
        focus.removeKeyEventDispatcher(dispatcher)
        // One listener object serves both clicks and the wheel, so it must be removed from both
        // lists.
        surface.removeMouseListener(mouse)
        surface.removeMouseWheelListener(mouse)
    }
}

/*
 * Cleanup for a DisposableEffect: when the player leaves composition, it stops the sleep timer and
 * takes the media component out of fullscreen. Both steps run in that order on every dispose.
 */
internal fun DisposableEffectScope.PlayerSessionDisposable(
    sleepTimer: PlaybackSleepTimer,
    mediaComponent: CallbackMediaPlayerComponent,
    fullscreenFrame: MutableState<Frame?>,
): DisposableEffectResult = onDispose {
    sleepTimer.cancel()
    // Passing false restores the windowed state that fullscreenFrame tracks.
    setFullscreen(mediaComponent, fullscreenFrame, false)
}
