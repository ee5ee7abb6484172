/*
 * Puts the window that holds the video into full screen, or back. The frame that was made full
 * screen is kept in fullscreenFrame, so leaving restores that one and a second leave does nothing.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState
import java.awt.Frame
import javax.swing.SwingUtilities
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

internal fun setFullscreen(mediaComponent: CallbackMediaPlayerComponent, fullscreenFrame: MutableState<Frame?>, on: Boolean) {
    if (on) {
        val frame = SwingUtilities.getWindowAncestor(mediaComponent) as? Frame ?: return
        frame.graphicsConfiguration.device.fullScreenWindow = frame
        fullscreenFrame.value = frame
    } else {
        val frame = fullscreenFrame.value ?: return
        if (frame.graphicsConfiguration.device.fullScreenWindow === frame) frame.graphicsConfiguration.device.fullScreenWindow = null
        fullscreenFrame.value = null
    }
}
