/*
 * Draws a live TV guide: a preview and detail panel for the selected channel, paging buttons, a
 * header with three half-hour times, and one row per channel whose program cells are sized by how
 * long they run inside a 90-minute window. The window start, cursor and anchor live in
 * LiveGuideState, so they last across recompositions; each is null when it follows the current
 * time. Clicking a cell selects that channel and fixes the window in place. A second identical
 * click plays the channel. Focus moves in two steps: a channel's id is stored as the target, then
 * a later effect scrolls to that row and focuses it.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.ui.theme.AccentLight
import com.m327.tvlatino.desktop.ui.theme.PanelGlass
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal const val GuideMinuteMs = 60_000L
private val guideChannelWidth: Dp = 0.dp

/**
 * One half-hour slot is 1,800,000 ms, the window is three slots (5,400,000 ms), and a day is
 * 86,400,000 ms.
 */
private const val GuideSlotMs = 30 * GuideMinuteMs
private const val GuideSpanMs = 3 * GuideSlotMs
private const val GuideDayMs = 24 * 60 * GuideMinuteMs

@Composable
fun GuideTab(
    state: LiveGuideState,
    channels: List<LiveStream>,
    channel: LiveStream?,
    list: LazyListState,
    data: GuideSchedule,
    now: Long,
    zone: ZoneId,
    es: Boolean,
    enabled: Boolean,
    focusSignal: Int,
    onSelect: (Int) -> Unit,
    onPlay: (LiveStream) -> Unit,
    preview: @Composable (Modifier) -> Unit,
) {
    // The window is [page, end). The cursor is clamped into it: with page 0 and now 6,000,000, the
    // cursor becomes 5,399,999.
    val base = state.anchor ?: guideMinute(now)
    val page = state.page ?: base
    val end = page + GuideSpanMs
    val cursor = (state.cursor ?: now).coerceIn(page, end - 1L)
    // Remembered per zone and language: Spanish uses 24-hour time, and English uses US 12-hour
    // time with AM/PM.
    val whenFmt = remember(zone, es) {
        DateTimeFormatter.ofPattern(if (es) "EEE d MMM · HH:mm z" else "EEE MMM d · h:mm a z", if (es) Locale.forLanguageTag("es") else Locale.US).withZone(zone)
    }
    val hourFmt = remember(zone, es) { DateTimeFormatter.ofPattern(if (es) "HH:mm" else "h:mm a", if (es) Locale.forLanguageTag("es") else Locale.US).withZone(zone) }
    val selectedShort = channel?.let { data.shortFor(it) } ?: emptyList()
    val selectedFull = channel?.let { data.fullFor(it) } ?: emptyList()
    // The merge is redone only when either listing for the selected channel changes.
    val programs = remember(selectedShort, selectedFull) { GuideTimeline.merge(selectedShort, selectedFull) }
    // The detail panel shows the program whose clipped cell holds the cursor, or null if no cell
    // does.
    val selection = GuideTimeline.cells(programs, page, end).firstOrNull { cursor in it.start until it.end }?.program
    // Attached only to the selected row's name, so requestFocus always lands there.
    val focus = remember { FocusRequester() }
    // Holds the stream id of a row waiting to be focused; it is cleared after each attempt so the
    // same id can trigger again.
    val focusTargetState = remember { mutableStateOf<Int?>(null) }
    var focusTarget by focusTargetState
    // First OK previews; second OK watches.
    val armedState = remember { mutableStateOf<Pair<Int, Long>?>(null) }
    // Holds the stream id and click position, where Long.MIN_VALUE stands for a click on the name;
    // it is compared with the next click.
    var armed by armedState
    // Re-runs when a focus request arrives, when the tab is enabled, or when the list stops being
    // empty. It passes the selected channel's index, or 0 if that channel is not in the list.
    LaunchedEffect(focusSignal, enabled, channels.isEmpty()) {
        // Focus the selected channel's row, unless a search is being typed and no focus was requested.
        if (enabled && channels.isNotEmpty() && (state.query.isBlank() || focusSignal > 0)) focusRow(channels, onSelect, armedState, focusTargetState, channels.indexOfFirst { it.stream_id == channel?.stream_id }.coerceAtLeast(0))
    }
    LaunchedEffect(focusTarget, channels) {
        val selected = focusTarget ?: return@LaunchedEffect
        val index = channels.indexOfFirst { it.stream_id == selected }
        if (index >= 0) {
            // Scroll only when the row is off screen, so a visible row does not jump.
            if (list.layoutInfo.visibleItemsInfo.none { it.index == index }) list.scrollToItem(index)
            // Waiting one frame lets the scrolled row compose and attach the requester.
            // runCatching absorbs the exception thrown when it is still not attached.
            withFrameNanos { }; runCatching { focus.requestFocus() }
        }
        focusTarget = null
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().height(216.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            preview(Modifier.widthIn(max = 360.dp).weight(0.76f).fillMaxHeight())
            Column(Modifier.weight(1f).fillMaxHeight().background(PanelGlass, RoundedCornerShape(12.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(channel?.name ?: if (es) "Selecciona un canal" else "Select a channel", color = AccentLight, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(selection?.listing?.decodedTitle() ?: channel?.let { data.status(it, es) }.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                selection?.let { column ->
                    val item = column; val live = now in item.start until item.end
                    Text(((if (live) (if (es) "EN VIVO · " else "LIVE · ") else "") + "${guideTabTime(whenFmt, item.start)} – ${guideTabTime(whenFmt, item.end)}"), color = Color.LightGray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Shows the share of the program already played: start 0, end 3,600,000 and
                    // now 900,000 give 0.25.
                    if (live) LinearProgressIndicator({ ((now - item.start).toDouble() / (item.end - item.start).toDouble()).toFloat() }, Modifier.fillMaxWidth(), color = AccentLight)
                    Text(item.listing.decodedDescription(), color = Color.LightGray, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Earlier is allowed only after the window has moved past base. Later stops once the
            // window end reaches base plus 24 hours.
            OutlinedButton(onClick = { movePage(base, page, state, armedState, -1) }, enabled = enabled && page > base) { Text(if (es) "‹ Antes" else "‹ Earlier") }
            // Clearing all three values makes base, page and cursor follow now again, and also
            // disarms any pending second click.
            OutlinedButton(onClick = { armed = null; state.anchor = null; state.page = null; state.cursor = null }, enabled = enabled) { Text(if (es) "Ahora" else "Now") }
            OutlinedButton(onClick = { movePage(base, page, state, armedState, 1) }, enabled = enabled && end < base + GuideDayMs) { Text(if (es) "Después ›" else "Later ›") }
            Text(guideTabTime(whenFmt, page), Modifier.weight(1f), color = Color.LightGray, maxLines = 1, overflow = TextOverflow.Ellipsis)
            OutlinedButton(onClick = { channel?.let(onPlay) }, enabled = enabled && channel != null) { Text(if (es) "Ver en vivo" else "Watch live") }
        }
        // The header times are page, page plus 30 minutes and page plus 60 minutes.
        Row(Modifier.fillMaxWidth().background(PanelGlass).padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start) { Text((if (es) "CANAL" else "CHANNEL") + " · 24 H", Modifier.width(guideChannelWidth).padding(start = 8.dp), color = AccentLight, fontSize = 11.sp); repeat(3) { slot -> Text(hourFmt.format(Instant.ofEpochMilli(page + GuideSlotMs * slot)), Modifier.weight(1f).padding(start = 6.dp), color = Color.LightGray, fontSize = 12.sp) } }
        LazyColumn(Modifier.fillMaxSize(), list, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Keying by stream_id keeps each row's state tied to its channel when the list
            // changes.
            itemsIndexed(channels, key = { _, row -> row.stream_id }) { _, row ->
                val selected = row.stream_id == channel?.stream_id
                // A null position means the channel name was clicked, so the current cursor stays
                // in place.
                fun click(position: Long?) {
                    val target = position ?: cursor
                    val clickKey = row.stream_id to (position ?: Long.MIN_VALUE)
                    // Only a repeat of the same click on the already selected row plays; any other
                    // click selects and arms instead.
                    if (armed == clickKey && selected) {
                        armed = null
                        onPlay(row)
                    } else {
                        onSelect(row.stream_id)
                        // A cell click records the current base and page as anchor and page, so
                        // the window stays put while time moves, and puts the cursor on the cell's
                        // start.
                        if (position != null) {
                            state.anchor = base
                            state.page = page
                            state.cursor = target
                        }
                        focusTarget = row.stream_id
                        armed = clickKey
                    }
                }
                // Each row merges its short and full listings and clips them to the visible
                // window.
                val cells = GuideTimeline.cells(GuideTimeline.merge(data.shortFor(row), data.fullFor(row)), page, end)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(row.name.orEmpty(), (if (selected) Modifier.focusRequester(focus) else Modifier).width(guideChannelWidth).clickable(enabled) { click(null) }.padding(start = 8.dp), color = if (selected) AccentLight else Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A row with nothing in the window shows the channel's status instead.
                    if (cells.isEmpty()) Text(data.status(row, es).orEmpty(), Modifier.weight(1f).padding(start = 6.dp), color = Color.LightGray, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Cell width is weighted by duration: 30- and 60-minute cells fill one third
                    // and two thirds. Weights are at least 1 because Compose rejects a weight of
                    // zero. The cell airing now is drawn in the accent color.
                    cells.forEach { cell -> Text(cell.program.listing.decodedTitle().orEmpty(), Modifier.weight((cell.end - cell.start).coerceAtLeast(1L).toFloat()).clickable(enabled) { click(cell.start) }.padding(start = 6.dp), color = if (now in cell.start until cell.end) AccentLight else Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                }
            }
        }
    }
}
