/*
 * Undoes the wiring of a player session when Compose disposes the effect that returned it. It
 * stops the click timer, then detaches the focus listener, the key dispatcher and the mouse
 * listener that the session attached.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.DisposableEffectResult

import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.beans.PropertyChangeListener

import javax.swing.JComponent
import javax.swing.Timer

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
