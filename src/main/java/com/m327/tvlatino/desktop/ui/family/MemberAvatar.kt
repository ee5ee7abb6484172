/*
 * Draws a profile's avatar as a circle: the bundled avatar image for an index of avatarResources,
 * or, for -1 ("no avatar chosen"), the first letter of the name on the brand colour.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.resourcePainter
import com.m327.tvlatino.desktop.ui.theme.brandPurple

@Composable
internal fun MemberAvatar(avatar: Int, name: String, size: Dp, modifier: Modifier = Modifier) {
    val shaped = modifier.size(size).clip(CircleShape)
    val resource = avatarResources.getOrNull(avatar)
    if (resource != null) {
        Image(resourcePainter(resource), contentDescription = null, modifier = shaped, contentScale = ContentScale.Crop)
    } else {
        Box(shaped.background(brandPurple), contentAlignment = Alignment.Center) {
            Text(name.take(1).uppercase(), color = Color.White, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
        }
    }
}
