/*
 * A poster card of a ranked list: the rank in large accent digits at the bottom left, with the
 * poster card beside it.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.theme.accentLight

/**
 * The outer box is cardWidth plus 40 dp wide, and that 40 dp is the poster's start padding. The
 * rank digits therefore sit in the strip left free at the start. With cardWidth 116 dp, the box is
 * 156 dp and the poster spans 40 to 156 dp.
 */
@Composable
fun NumberedPosterCard(
    rank: Int,
    label: String,
    imageUrl: String?,
    cardWidth: Dp,
    cardHeight: Dp,
    onClick: () -> Unit,
) {
    Box(Modifier.width(cardWidth + 40.dp)) {
        // The number is drawn before the poster, so wide digits that reach past 40 dp are covered
        // by it.
        Text(
            rank.toString(),
            color = accentLight,
            style = TextStyle(fontSize = 72.sp, fontWeight = FontWeight.Black),
            modifier = Modifier.align(Alignment.BottomStart),
        )
        // TopEnd alignment keeps the poster flush right. No favorite, badge or progress is passed,
        // so PosterCard's defaults apply.
        Box(Modifier.align(Alignment.TopEnd).padding(start = 40.dp)) {
            PosterCard(label = label, imageUrl = imageUrl, cardWidth = cardWidth, cardHeight = cardHeight, onClick = onClick)
        }
    }
}
