/*
 * One search result tile: the art (portrait 2:3 or landscape 16:9) with the focus ring, the title
 * and a muted detail line when there is one.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.components.cinemaPosterFocus
import com.m327.tvlatino.desktop.ui.theme.SurfaceDark
import com.m327.tvlatino.desktop.ui.theme.textMuted

/**
 * The caller's modifier comes first in the chain, ahead of the focus tracking and click handling
 * added inside.
 */
@Composable
fun GridCell(
    title: String,
    art: String?,
    detail: String,
    modifier: Modifier = Modifier,
    portrait: Boolean = true,
    onClick: () -> Unit,
) {
    // This local flag drives only the poster's focus ring.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before clickable, so it observes the focus of the clickable that follows
    // it.
    Column(modifier.onFocusChanged { focused = it.isFocused }.clickable(onClick = onClick)) {
        // The aspect ratio sets the height from the width: a 128 dp wide cell is 192 dp tall in
        // portrait and 72 dp in landscape. The focus ring is applied before padding and clip, so
        // the rounded clip does not cut it off.
        Box(
            Modifier.fillMaxWidth().aspectRatio(if (portrait) 2f / 3f else 16f / 9f).cinemaPosterFocus(focused)
                .padding(1.dp).clip(RoundedCornerShape(12.dp)).background(SurfaceDark),
        ) {
            RemoteImage(art, title, Modifier.fillMaxSize(), size = 360)
        }
        // The title may take two lines before it ends in an ellipsis, while the detail line is
        // held to one.
        Text(title, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        // A blank detail adds no line at all, so the tile is shorter instead of showing an empty
        // row.
        if (detail.isNotBlank()) {
            Text(detail, color = textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
