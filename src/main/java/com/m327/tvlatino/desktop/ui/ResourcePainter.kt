/*
 * Loads a bundled image (PNG, WebP...) from the class path by its resource name and paints it;
 * Skia decodes the bytes, and the painter is remembered per name.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image

@Composable
fun resourcePainter(name: String): Painter = remember(name) {
    val bytes = checkNotNull(Thread.currentThread().contextClassLoader.getResourceAsStream(name)) {
        "missing resource $name"
    }.use { it.readBytes() }
    BitmapPainter(Image.makeFromEncoded(bytes).toComposeImageBitmap())
}
