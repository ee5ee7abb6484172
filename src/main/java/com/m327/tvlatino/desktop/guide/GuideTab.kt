/*
 * Shared pieces for a TV guide panel: a fixed channel-column width, a helper that rounds
 * millisecond times down to whole minutes (floorDiv sends -1 to -60000 rather than 0), and a
 * category row composable. The row keeps its own focus flag, which together with the caller's
 * selected flag sets the border highlight, while picking and favoriting are reported back through
 * callbacks.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.LivePreviewMode
import com.m327.tvlatino.desktop.rememberPlaybackUrls
import com.m327.tvlatino.desktop.ui.LiveChannelPreview
import com.m327.tvlatino.desktop.ui.components.RemoteImage
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.panelGlass
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay

val guideChannelWidth = 148.dp

// Truncates a millisecond timestamp down to the start of its minute.
fun guideMinute(time: Long): Long =
    Math.floorDiv(time, GuideMinuteMs) * GuideMinuteMs

/**
 * The star button is shown only when toggle is non-null, and enabled turns off both the row click
 * and the star.
 */
@Composable
fun GuideCategoryItem(
    name: String,
    count: Int,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    favorite: Boolean = false,
    toggle: (() -> Unit)? = null
) {
    val shape = RoundedCornerShape(8.dp)
    // Held per row instance, so each row remembers its own focus between recompositions.
    var focused by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The focus listener comes before clickable so that it sees the focus target clickable
        // adds, and padding comes after so the padded area also takes clicks.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(shape)
                .border(
                    width = 1.dp,
                    color = if (focused || selected) {
                        // A focused row gets full alpha, a selected but unfocused row gets 0.55,
                        // and any other row gets a transparent border.
                        accentLight.copy(alpha = if (focused) 1f else 0.55f)
                    } else Color.Transparent,
                    shape = shape
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable(enabled = enabled, onClick = onSelect)
                .padding(horizontal = 8.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name takes the width left over and wraps to at most two lines, so the count
            // always stays visible.
            Text(name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
            Text("$count", color = Color.LightGray, fontSize = 11.sp)
        }
        if (toggle != null) {
            IconButton(onClick = toggle, modifier = Modifier.size(30.dp), enabled = enabled) {
                Icon(Icons.Default.Star, contentDescription = "Favorito / Favorite", modifier = Modifier.size(15.dp), tint = if (favorite) accentLight else Color.Gray)
            }
        }
    }
}

/*
 * Renders one live channel as a row in the programme guide, picking the current and upcoming EPG
 * entries against the supplied clock value. Focus, key and click events from the inner row are
 * reported through callbacks, while the favorite button sits beside it and acts on its own.
 */
// One guide row: channel number and logo, the current and next programme,
// a focus border, Enter-to-play key handling and a favorite button.
@Composable
fun LiveGuideChannelItem(
    row: LiveStream,
    entries: List<EpgListing>,
    now: Long,
    es: Boolean,
    selected: Boolean,
    enabled: Boolean,
    favorite: Boolean,
    onFavorite: () -> Unit,
    onFocus: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // An entry is current when start <= now < stop. A missing start becomes Long.MAX_VALUE and a
    // missing stop becomes Long.MIN_VALUE, so such entries never match. For example, start 1000
    // and stop 2000 match now 1500.
    val current = entries.firstOrNull { entry -> (entry.startMs() ?: Long.MAX_VALUE) <= now && now < (entry.stopMs() ?: Long.MIN_VALUE) }
    // This takes the first entry in list order whose start is after now. A missing start becomes
    // Long.MIN_VALUE, so that entry is never chosen.
    val next = entries.firstOrNull { entry -> (entry.startMs() ?: Long.MIN_VALUE) > now }
    // This local flag only drives the focus border. It is reset each time the composable leaves
    // the composition.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    // The selection background covers the whole row, favorite button included.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) panelGlass else Color.Transparent),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The caller's modifier applies only to this inner row, so focus, keys and clicks never
        // come from the favorite button area.
        Row(
            modifier
                .weight(1f)
                .border(1.dp, if (focused) accentLight else Color.Transparent, shape)
                .onFocusChanged {
                    focused = it.isFocused
                    // onFocus fires only when focus is gained and the row is enabled. The border
                    // still follows focus when the row is disabled.
                    if (focused && enabled) onFocus()
                }
                .onPreviewKeyEvent { event ->
                    val activate = event.key == Key.Enter || event.key == Key.NumPadEnter
                    // onPlay runs on key-down only. Because both down and up are consumed while
                    // enabled, Enter never reaches clickable. Enter therefore plays the channel,
                    // and only pointer clicks call onClick.
                    if (enabled && activate && event.type == KeyEventType.KeyDown) onPlay()
                    enabled && activate
                }
                .clickable(enabled = enabled, onClick = onClick)
                .padding(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed width column appears only when the channel has a number.
            row.num?.let { Text(it.toString(), Modifier.width(42.dp), color = Color.LightGray, fontSize = 11.sp) }
            RemoteImage(row.stream_icon, null, Modifier.size(34.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(row.name, color = Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1)
                // When no entry covers now, the second line falls back to a localized "live"
                // label.
                Text(current?.decodedTitle() ?: if (es) "En vivo" else "Live", color = accentLight, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                next?.let { Text("${if (es) "Luego" else "Next"}: ${it.decodedTitle()}", color = Color.LightGray, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1) }
            }
        }
        // The favorite button follows the row's enabled state. Its tint shows whether the channel
        // is a favorite.
        IconButton(onFavorite, modifier = Modifier.size(34.dp), enabled = enabled) {
            Icon(Icons.Default.Star, if (es) "Favorito" else "Favorite", modifier = Modifier.size(16.dp), tint = if (favorite) accentLight else Color.Gray)
        }
    }
}

/*
 * Draws a live TV guide: a preview and detail panel for the selected channel, paging buttons, a
 * header with three half-hour times, and one row per channel whose program cells are sized by how
 * long they run inside a 90-minute window. The window start, cursor and anchor live in
 * LiveGuideState, so they last across recompositions; each is null when it follows the current
 * time. Clicking a cell selects that channel and fixes the window in place. A second identical
 * click plays the channel. Focus moves in two steps: a channel's id is stored as the target, then
 * a later effect scrolls to that row and focuses it.
 */
internal const val GuideMinuteMs = 60_000L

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
            Column(Modifier.weight(1f).fillMaxHeight().background(panelGlass, RoundedCornerShape(12.dp)).padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(channel?.name ?: if (es) "Selecciona un canal" else "Select a channel", color = accentLight, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(selection?.listing?.decodedTitle() ?: channel?.let { data.status(it, es) }.orEmpty(), color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                selection?.let { item ->
                    val live = now in item.start until item.end
                    Text(((if (live) (if (es) "EN VIVO · " else "LIVE · ") else "") + "${guideTabTime(whenFmt, item.start)} – ${guideTabTime(whenFmt, item.end)}"), color = Color.LightGray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Shows the share of the program already played: start 0, end 3,600,000 and
                    // now 900,000 give 0.25.
                    if (live) LinearProgressIndicator({ ((now - item.start).toDouble() / (item.end - item.start).toDouble()).toFloat() }, Modifier.fillMaxWidth(), color = accentLight)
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
        Row(Modifier.fillMaxWidth().background(panelGlass).padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start) { Text((if (es) "CANAL" else "CHANNEL") + " · 24 H", Modifier.width(guideChannelWidth).padding(start = 8.dp), color = accentLight, fontSize = 11.sp); repeat(3) { slot -> Text(hourFmt.format(Instant.ofEpochMilli(page + GuideSlotMs * slot)), Modifier.weight(1f).padding(start = 6.dp), color = Color.LightGray, fontSize = 12.sp) } }
        LazyColumn(Modifier.fillMaxSize(), list, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Keying by stream_id keeps each row's state tied to its channel when the list
            // changes. GuideTabItemContent draws each row and handles its keys and clicks.
            // The row object is called from a lambda: passed itself as the item content it would
            // not be called as a composable function.
            val content = GuideTabItemContent(channels, data, page, channel, end, now, cursor, enabled, es, focus, onSelect, onPlay, state, base, armedState, focusTargetState, channels)
            items(channels.size, GuideTabItemKey(GuideTabRowKey, channels), GuideTabItemType(channels)) { content(this, it) }
        }
    }
}

// A null position means the channel name was clicked, so the current cursor (at) stays in place.
internal fun click(at: Long, row: LiveStream, selected: Boolean, onPlay: (LiveStream) -> Unit, onSelect: (Int) -> Unit, state: LiveGuideState, base: Long, page: Long, armed: MutableState<Pair<Int, Long>?>, focusTarget: MutableState<Int?>, position: Long?) {
    val target = position ?: at
    val clickKey = row.stream_id to (position ?: Long.MIN_VALUE)
    // Only a repeat of the same click on the already selected row plays; any other
    // click selects and arms instead.
    if (armed.value == clickKey && selected) {
        armed.value = null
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
        focusTarget.value = row.stream_id
        armed.value = clickKey
    }
}

/*
 * Shows a live preview of the selected guide channel inside a rounded panel, with Spanish or
 * English labels picked by the es flag. Two pieces of state drive it: active says whether the
 * player is shown, and manuallySet records that the user pressed the toggle button. Both reset
 * whenever the credentials, channel id, mode or suspended flag change. An automatic-start effect,
 * the player's error callback and the button all write active, and the body reads it to choose
 * between player and label.
 */
// Live preview box for the guide: draws the channel preview or a status label,
// plus a button to start or stop the preview by hand.
@Composable
internal fun LiveGuidePreview(
    c: Credentials,
    channel: LiveStream?,
    mode: LivePreviewMode,
    suspended: Boolean,
    es: Boolean,
    modifier: Modifier = Modifier,
) {
    // With no playback URLs the composable returns early and draws nothing, not even the label or
    // button.
    val playbackUrls = rememberPlaybackUrls(c) ?: return
    val channelKey = channel?.stream_id
    // Because of these remember keys, switching channels stops the preview and clears the manual
    // choice.
    var active by remember(c, channelKey, mode, suspended) { mutableStateOf(false) }
    var manuallySet by remember(c, channelKey, mode, suspended) { mutableStateOf(false) }
    // In automatic mode the preview starts after a short delay unless the user already toggled it.
    LaunchedEffect(c, channelKey, mode, suspended) {
        if (channel != null && mode == LivePreviewMode.AUTOMATIC && !suspended) {
            // A key change cancels this effect while it waits, so scrolling quickly through
            // channels never starts a player for the ones passed over.
            delay(650)
            // Checked after the wait, so a click during the 650 ms (for example at 300 ms) wins
            // over the automatic start.
            if (!manuallySet) active = true
        }
    }
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF0A0B12))) {
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // OFF mode and suspension hide the player even if active is still true.
            if (active && !suspended && channel != null && mode != LivePreviewMode.OFF) {
                // Keying on the stream id builds a fresh player for each channel instead of
                // reusing the previous one.
                key(channel.stream_id) {
                    LiveChannelPreview(
                        streamUrl = playbackUrls.live(channel.stream_id),
                        fallbackUrl = playbackUrls.live(channel.stream_id, "ts"),
                        modifier = Modifier.fillMaxSize(),
                        onError = { active = false },
                    )
                }
            } else {
                Text(
                    when {
                        // Order matters: a missing channel is reported before OFF mode, and every
                        // other case, including suspended or inactive, gets the generic label.
                        channel == null -> if (es) "Selecciona un canal" else "Select a channel"
                        mode == LivePreviewMode.OFF -> if (es) "Vista previa desactivada" else "Preview off"
                        else -> if (es) "Vista previa en vivo" else "Live preview"
                    },
                    color = Color.LightGray,
                    fontSize = 12.sp,
                )
            }
        }
        // The button shows under the same conditions as the player, apart from active.
        if (channel != null && mode != LivePreviewMode.OFF && !suspended) {
            TextButton(
                onClick = {
                    manuallySet = true
                    active = !active
                },
                modifier = Modifier.fillMaxWidth().height(34.dp),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(
                    if (active) {
                        if (es) "Detener vista previa" else "Stop preview"
                    } else {
                        if (es) "Ver vista previa" else "Start preview"
                    },
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/*
 * Helpers that move the guide's channel selection and step its timeline by page. Both clear the
 * armed state before changing anything, and a page move writes its anchor, page and cursor into
 * the shared LiveGuideState.
 */
/**
 * Formats epoch milliseconds with the given formatter.
 */
private fun Long.fmt(whenFmt: DateTimeFormatter) = whenFmt.format(Instant.ofEpochMilli(this))

internal fun guideTabTime(whenFmt: DateTimeFormatter, time: Long): String = time.fmt(whenFmt)

internal fun focusRow(channels: List<LiveStream>, onSelect: (Int) -> Unit, armed: MutableState<Pair<Int, Long>?>, focusTarget: MutableState<Int?>, index: Int) {
    // An index outside the list returns early, leaving selection and armed untouched.
    val ch = channels.getOrNull(index) ?: return
    armed.value = null
    onSelect(ch.stream_id)
    focusTarget.value = ch.stream_id
}

internal fun movePage(base: Long, page: Long, cur: LiveGuideState, armed: MutableState<Pair<Int, Long>?>, dir: Int, atEnd: Boolean = false) {
    val next = GuideTimeline.page(base, page, dir)
    // If the step yields the same page, nothing is reset, so armed and the cursor keep their
    // values.
    if (next == page) return
    armed.value = null
    cur.anchor = base
    cur.page = next
    // A page spans 90 minutes; atEnd puts the cursor on its last millisecond.
    cur.cursor = if (atEnd) next + GuideSpanMs - 1L else next
}
