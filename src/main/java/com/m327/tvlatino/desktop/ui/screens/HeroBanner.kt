/*
 * The Movies tab's hero: the top trending title over its backdrop, its overview and a button that
 * asks for its details.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.theme.bgDark

/**
 * The item supplies the backdrop, title and overview. onInfo is passed straight to the button.
 */
@Composable
internal fun HeroBanner(item: TmdbItem, onInfo: () -> Unit) {
    // Reading the language flow here recomposes the banner when the language changes, though only
    // the button label depends on it.
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    // The banner has a fixed 300 dp height. Its children stack in order: backdrop, shade, then
    // text on top.
    Box(Modifier.fillMaxWidth().height(300.dp)) {
        // The backdrop is requested in the "w1280" size, and 1280 is also passed to RemoteImage.
        RemoteImage(item.backdropUrl("w1280"), item.displayTitle, Modifier.fillMaxSize(), size = 1280)
        // The shade keeps the white text readable over a bright backdrop.
        Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(bgDark, Color.Transparent))))
        // The text block is pinned to the bottom-left and capped at 520 dp, so a long overview
        // wraps instead of spanning the banner.
        Column(Modifier.align(Alignment.BottomStart).padding(24.dp).width(520.dp)) {
            Text(item.displayTitle, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            // A null or blank overview draws nothing. The button then sits directly under the
            // title, without the 8 dp gap the overview would add.
            item.overview?.takeIf { it.isNotBlank() }?.let {
                // The overview is drawn in 80% white so it reads as secondary to the title, and is
                // cut to three lines.
                Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(vertical = 8.dp))
            }
            Button(onClick = onInfo) { Text(if (spanish) "Más información" else "More info") }
        }
    }
}
