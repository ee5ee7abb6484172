/*
 * Shared Compose building blocks for the desktop player screens: a layered backdrop, a glassy
 * settings card, a brand-coloured Material theme wrapper, a two-panel settings layout and the home
 * header. PlayerSettingsColumns runs its panels inside PlayerControlColors, so any Material
 * control placed in them takes the brand accent. All colours come from the app theme's shared
 * values, which keeps these pieces visually consistent with each other.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.ui.theme.bgDark
import com.m327.tvlatino.desktop.ui.theme.borderSubtle
import com.m327.tvlatino.desktop.ui.theme.focusHighlight
import com.m327.tvlatino.desktop.ui.theme.panelGlass
import com.m327.tvlatino.desktop.ui.theme.panelGlassSoft
import com.m327.tvlatino.desktop.ui.theme.textMuted

/**
 * Backdrop of the idle player screen: the brand background, and when [artUrl] is set,
 * that image drawn full-bleed behind [content] with two gradient washes on top of it:
 *  - a horizontal dark→clear wash from the LEFT;
 *  - a vertical clear→dark wash towards the BOTTOM.
 * [content] is then rendered ON TOP of those washes.
 */
@Composable
internal fun PlayerHomeBackdrop(
    artUrl: String?,
    content: @Composable BoxScope.() -> Unit,
) {
    // A Box paints its children in declaration order, so the fill, BrandBackground, art, washes
    // and content stack from back to front.
    Box(Modifier.fillMaxSize().background(bgDark)) {
        BrandBackground()
        // Full-bleed art, when there is one.
        if (!artUrl.isNullOrBlank()) {
            // Null, empty and whitespace-only URLs all skip this whole branch, washes included, so
            // content then sits directly on BrandBackground. The image is drawn at 70% opacity,
            // letting the brand background show through.
            RemoteImage(
                url = artUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(0.70f),
                contentScale = ContentScale.Crop,
                size = 1280,
            )
            // Left wash: darkens the left side so text over the art stays legible.
            Box(
                Modifier.matchParentSize().background(
                    Brush.horizontalGradient(
                        0f to Color.Black.copy(alpha = 0.68f),
                        0.52f to Color.Black.copy(alpha = 0.18f),
                        1f to Color.Transparent,
                    ),
                ),
            )
            // Bottom wash: darkens the lower part so content there stays legible.
            Box(
                Modifier.matchParentSize().background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.40f to Color.Black.copy(alpha = 0.22f),
                        1f to Color.Black.copy(alpha = 0.85f),
                    ),
                ),
            )
        }
        // Called last so it paints above every layer, and it runs in BoxScope, so callers can use
        // align or matchParentSize on their children.
        content()
    }
}

/** Glassy section card: icon + title header, a divider, then [content]. */
@Composable
internal fun SettingsCard(icon: ImageVector, title: String, content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the fill follows the 12dp corners; the border reuses the
    // same shape, and padding comes last so it sits inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(panelGlassSoft)
            .border(1.dp, borderSubtle, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Because the header row is a child of the spaced Column, it, the divider and every child
        // emitted by content are all separated by the same 8dp gap.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = focusHighlight)
            Spacer(Modifier.width(8.dp))
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.3.sp)
        }
        HorizontalDivider(color = borderSubtle)
        content()
    }
}

/**
 * Wraps [content] in a [MaterialTheme] whose `primary` is the brand focus colour and
 * whose `onPrimary` is `bgDark`, so Material controls draw their accents in those colours.
 */
@Composable
internal fun PlayerControlColors(content: @Composable () -> Unit) {
    // copy keeps every other colour role from the enclosing theme, so only primary and onPrimary
    // change.
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            primary = focusHighlight,
            onPrimary = bgDark,
        ),
        content = content,
    )
}

/**
 * Two equal-width, independently scrolling settings panels side by side, each its own
 * focus group, under [PlayerControlColors].
 */
@Composable
internal fun PlayerSettingsColumns(left: @Composable ColumnScope.() -> Unit, right: @Composable ColumnScope.() -> Unit) {
    // The themed scope encloses both panels, so controls in left and right share the same accent
    // colours.
    PlayerControlColors {
        Row(
            Modifier
                .fillMaxSize()
                .background(bgDark)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One shape value drives both clip and border so their outlines match exactly.
            val cardShape = RoundedCornerShape(14.dp)
            // Shared panel look; each column adds its own scroll state, focus group and padding.
            val columnBase = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(cardShape)
                .background(panelGlass)
                .border(1.dp, borderSubtle, cardShape)
            // Each call to rememberScrollState creates its own state, so the two panels scroll
            // independently. Both columns carry weight(1f), so they split the width left after the
            // 12dp gap equally. Padding is applied after verticalScroll, so it belongs to the
            // scrolled content rather than staying fixed. focusGroup keeps focus traversal
            // together within each panel.
            Column(
                columnBase.verticalScroll(rememberScrollState()).focusGroup().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
                content = left,
            )
            Column(
                columnBase.verticalScroll(rememberScrollState()).focusGroup().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
                content = right,
            )
        }
    }
}

/**
 * Player home header: the brand name (or [title] with the brand name above it), a
 * muted line with the clock/date or [tagline], and a caption with the remaining
 * clock/date and [weather].
 */
@Composable
internal fun PlayerHomeHeader(
    title: String?,
    time: String,
    date: String,
    weather: String?,
    tagline: String,
) {
    // BoxWithConstraints supplies maxWidth for the width check below, and the header height stays
    // fixed at 164dp whatever the text.
    BoxWithConstraints(Modifier.fillMaxWidth().height(164.dp)) {
        // Narrow headers show time and date together; wide ones show the date only.
        val clockLine = if (maxWidth < 780.dp) "$time · $date" else date
        // Example: with time "T" and date "D", a 700dp header gives "T · D", while a 900dp header
        // gives only "D".
        Column(
            Modifier.align(Alignment.CenterStart).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The small brand line appears only with a title, so the brand name is always visible
            // once, either here or as the main line.
            if (title != null) {
                Text(
                    Brand.uppercaseName, color = focusHighlight,
                    fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp,
                )
            }
            Text(
                title ?: Brand.uppercaseName,
                color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // With a title this line carries the clock text; without one, it shows the tagline and
            // the clock moves to the caption below.
            Text(
                if (title != null) clockLine else tagline,
                color = textMuted, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // listOfNotNull drops the absent parts before joining. Example: with no title and
            // weather "W", the caption is "D · W" on a wide header; with a title and no weather
            // the list is empty and the result is "".
            val caption = listOfNotNull(if (title == null) clockLine else null, weather).joinToString(" · ")
            // Checking isNotBlank rather than isNotEmpty also hides the caption when the only part
            // is a blank weather string.
            if (caption.isNotBlank()) {
                Text(
                    caption, color = textMuted, fontSize = 11.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
