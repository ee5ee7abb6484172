/*
 * The video painter for the aspect chosen in the settings: FIT shows the whole picture with bars,
 * FILL stretches it over the surface, ZOOM scales it to cover the surface and crops the overflow.
 */
package com.m327.tvlatino.desktop.ui

import com.m327.tvlatino.desktop.data.PlayerAspect
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import javax.swing.JComponent
import uk.co.caprica.vlcj.player.component.callback.CallbackImagePainter
import uk.co.caprica.vlcj.player.component.callback.FilledCallbackImagePainter
import uk.co.caprica.vlcj.player.component.callback.ScaledCallbackImagePainter

internal fun aspectPainter(aspect: PlayerAspect): CallbackImagePainter = when (aspect) {
    PlayerAspect.FIT -> ScaledCallbackImagePainter()
    PlayerAspect.FILL -> FilledCallbackImagePainter()
    PlayerAspect.ZOOM -> ZoomImagePainter
}

private object ZoomImagePainter : CallbackImagePainter {
    override fun prepare(g2: Graphics2D, component: JComponent) {
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    }

    override fun paint(g2: Graphics2D, component: JComponent, image: BufferedImage?) {
        if (image == null) return
        val scale = maxOf(component.width.toFloat() / image.width, component.height.toFloat() / image.height)
        val (w, h) = (image.width * scale).toInt() to (image.height * scale).toInt()
        g2.drawImage(image, (component.width - w) / 2, (component.height - h) / 2, w, h, null)
    }
}
