/*
 * Paints a full-size background image, cropped to cover the whole area. On entry screens it adds a
 * centered radial glow over the image.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.ui.resourcePainter
import com.m327.tvlatino.desktop.ui.theme.brandPurple

val entryAccent = Color(0xFF00D4FF)

val entrySecondary = Color(0xFFBCC2CD)

@Composable
fun BrandBackground(
    entry: Boolean = false,
) {
    // The image is emitted before the glow canvas, so the glow composes on top of it.
    Image(
        painter        = resourcePainter("novera_nebula.webp"),
        contentDescription = null,
        modifier       = Modifier.fillMaxSize(),
        contentScale   = ContentScale.Crop,
    )
    if (entry) {
        Canvas(Modifier.fillMaxSize()) {
            val glow = brandPurple
            // The glow alpha falls from 0.40 to 0.15 at 52% of the radius, then fades to
            // transparent. The radius is the smaller of 380dp and 55% of the width. For example, a
            // 600px-wide canvas at density 1 gets min(380, 330) = 330px.
            drawRect(
                brush = Brush.radialGradient(
                    0.00f to glow.copy(alpha = 0.40f),
                    0.52f to glow.copy(alpha = 0.15f),
                    1.00f to Color.Transparent,
                    center = center,
                    radius = minOf(380.dp.toPx(), size.width * .55f),
                )
            )
        }
    }
}
