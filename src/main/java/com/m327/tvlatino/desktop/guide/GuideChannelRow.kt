/*
 * Draws one guide channel line as a single focus target: the outer Row holds focus, shows a border
 * while focused, and passes keys to onKey, while the logo area and programme cells are click-only.
 * Each cell's width is its share of the window from start to end, given as a Row weight. The cell
 * holding the cursor is tinted on the selected row. A clickable area reports either null for the
 * channel part or the start of a cell.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.panelGlass

// One channel line of the guide: logo and name, then the programme cells laid out on the timeline.
@Composable
internal fun GuideChannelRow(
    channel: LiveStream,
    cells: List<GuideTimeline.Cell>,
    start: Long,
    end: Long,
    now: Long,
    cursor: Long,
    selected: Boolean,
    enabled: Boolean,
    missing: String,
    modifier: Modifier,
    onFocus: () -> Unit,
    onClick: (Long?) -> Unit,
    onKey: (KeyEvent) -> Boolean,
) {
    // Local focus flag, used only to pick the border colour.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before focusable so it watches the focus target that focusable creates.
    // onPreviewKeyEvent lets onKey see keys before any child does; returning true consumes the
    // key.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(46.dp)
            .background(panelGlass)
            .border(1.dp, if (focused) accentLight else Color.Transparent)
            .onPreviewKeyEvent(onKey)
            .onFocusChanged {
                focused = it.isFocused
                // onFocus runs only when focus is gained, not when it is lost.
                if (it.isFocused) onFocus()
            }
            .focusable(enabled),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // canFocus = false keeps D-pad focus on the outer row, so this area takes pointer clicks
        // only.
        Row(
            modifier = Modifier
                .width(guideChannelWidth)
                .fillMaxHeight()
                .focusProperties(GuideChannelRowFocusOff)
                .clickable(enabled = enabled) { onClick(null) }
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image has no content description, and Fit keeps the whole logo inside the 28 dp
            // square.
            RemoteImage(channel.stream_icon, null, Modifier.size(28.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(5.dp))
            // The selected channel's name is drawn in the accent colour.
            Text(
                channel.name,
                color = if (selected) accentLight else Color.White,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // BoxWithConstraints exposes maxWidth so the now-marker offset can be scaled to the
        // timeline's actual width.
        BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
            Row(Modifier.fillMaxSize()) {
                // isCursor uses a half-open range, so at a shared boundary only the later cell
                // matches. For cells 30..90 and 90..120, a cursor of 90 tints the second cell
                // only.
                cells.forEach { cell ->
                    val isCursor = selected && cursor >= cell.start && cursor < cell.end
                    // Weight is duration over window length. With start 0 and end 180, a cell from
                    // 30 to 90 gets 60/180 ≈ 0.33.
                    Box(
                        modifier = Modifier
                            .weight(((cell.end - cell.start) / (end - start).toDouble()).toFloat())
                            .fillMaxHeight()
                            .padding(1.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isCursor) accentLight.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.07f))
                            .focusProperties(GuideChannelRowFocusOffNested)
                            .clickable(enabled = enabled, onClick = GuideChannelRowClick(onClick, cell))
                            .padding(horizontal = 4.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // Without a programme, the missing text is shown in light grey.
                        Text(
                            cell.program?.listing?.decodedTitle() ?: missing,
                            color = if (cell.program == null) Color.LightGray else Color.White,
                            fontSize = 11.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // Marker for the current time when it falls inside the visible window
            if (now in start until end) {
                // The offset is the elapsed fraction of maxWidth. With start 0, end 180 and now
                // 45, the marker sits at a quarter of the width.
                Box(
                    Modifier
                        .offset(x = maxWidth * ((now - start) / (end - start).toDouble()).toFloat())
                        .width(2.dp)
                        .fillMaxHeight()
                        .background(Color(0xFFF45A64)),
                )
            }
        }
    }
}
