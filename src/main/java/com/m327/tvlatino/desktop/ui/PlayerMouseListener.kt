/*
 * Turns left clicks and wheel movement on the player surface into player actions. A single click
 * restarts the click timer, so the timer's delayed action runs only if no second click arrives
 * first. A double click stops that timer and sends the F key through the input handler. Each wheel
 * step goes to the volume callback.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.State

import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent

import javax.swing.SwingUtilities
import javax.swing.Timer

internal class PlayerMouseListener(
    private val click: Timer,
    private val input: State<(Int) -> Boolean>,
    private val mouseVolume: State<(Int) -> Unit>,
) : MouseAdapter() {
    override fun mouseClicked(event: MouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(event)) return
        // Click counts of three or more fall through and do nothing.
        when (event.clickCount) {
            1 -> click.restart()
            2 -> {
                // A double click is handled like the F key
                click.stop()
                input.value(KeyEvent.VK_F)
            }
        }
    }

    override fun mouseWheelMoved(event: MouseWheelEvent) {
        mouseVolume.value(event.wheelRotation)
    }
}
