/*
 * Provides draw modifiers for category, tab and poster highlighting. Each one returns the receiver
 * unchanged when nothing is focused or selected, so idle items add no drawing. Otherwise
 * drawWithCache builds brushes once per size and reuses them on each draw. Category and tab
 * styling paints behind content, while the poster rings paint over it.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.brandPurple
import com.m327.tvlatino.desktop.ui.theme.focusHighlight

/**
 * Draws a left-to-right fade, which is stronger when focused. A 3dp bar at the left edge is added
 * only when focused, so a selected item alone gets just the weaker fade.
 */
fun Modifier.cinemaCategory(
    focused: Boolean,
    selected: Boolean,
): Modifier = if (!focused && !selected) this else drawWithCache {
    val fill = Brush.horizontalGradient(
        0f to accentLight.copy(alpha = if (focused) .38f else .25f),
        .78f to accentLight.copy(alpha = if (focused) .09f else .045f),
        1f to Color.Transparent,
    )
    onDrawBehind {
        drawRect(fill)
        if (focused) {
            // The bar is inset 6dp from top and bottom. On items shorter than 12dp its height
            // clamps to zero rather than going negative.
            val inset = 6.dp.toPx()
            drawRoundRect(
                color = focusHighlight,
                topLeft = Offset(0f, inset),
                size = Size(3.dp.toPx(), (size.height - inset * 2f).coerceAtLeast(0f)),
                cornerRadius = CornerRadius(2.dp.toPx()),
            )
        }
    }
}

/**
 * Focus gives a flat fill, while a selected item without focus gets a vertical gradient toward
 * brandPurple. Selection also adds a 2dp underline that spans 64% of the width and starts at 18%,
 * which centers it (18 + 64 + 18 = 100).
 */
fun Modifier.cinemaTab(
    focused: Boolean,
    selected: Boolean,
): Modifier = if (!focused && !selected) this else drawWithCache {
    val idleFill = Brush.verticalGradient(
        listOf(Color.Transparent, brandPurple.copy(alpha = .23f)),
    )
    onDrawBehind {
        if (focused) drawRect(accentLight.copy(alpha = .23f)) else drawRect(idleFill)
        if (selected) {
            drawRoundRect(
                color = accentLight,
                topLeft = Offset(size.width * .18f, size.height - 3.dp.toPx()),
                size = Size(size.width * .64f, 2.dp.toPx()),
                cornerRadius = CornerRadius(1.dp.toPx()),
            )
        }
    }
}

fun Modifier.cinemaPosterFocus(focused: Boolean): Modifier =
    if (!focused) this else drawWithCache {
        onDrawWithContent {
            drawContent()
            // Three concentric strokes are drawn after the content so they overlay the poster.
            // They go from faint at 4dp inset to nearly opaque at 1dp. The corner radius is 12
            // minus the inset, so 8dp for the innermost ring and 11dp for the outermost.
            listOf(4f to .10f, 2.5f to .22f, 1f to .96f).forEach { (inset, alpha) ->
                val margin = inset.dp.toPx()
                // A ring is skipped when the item is too small for its inset. For example, an
                // 8dp-wide poster skips the 4dp ring, which avoids zero or negative sizes.
                if (size.width <= margin * 2f || size.height <= margin * 2f) return@forEach
                drawRoundRect(
                    color = focusHighlight.copy(alpha = alpha),
                    topLeft = Offset(margin, margin),
                    size = Size(size.width - margin * 2f, size.height - margin * 2f),
                    cornerRadius = CornerRadius((12f - inset).dp.toPx()),
                    style = Stroke(1.5.dp.toPx()),
                )
            }
        }
    }
