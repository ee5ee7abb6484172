/*
 * The Live TV tab (guide = false) and the Guide tab (guide = true). Both show a query field over the
 * category list (All, My list, each category with its count and star) and keep category, query and
 * selection in a LiveGuideState. The Live TV tab lists channel rows with now and next
 * (LiveGuideItemContent) beside the preview pane; the Guide tab shows the programme grid (GuideTab).
 * Adult categories and channels are dropped through guideAllowed while ParentalControl hides them.
 * Every play request goes through the GuidePlaybackGate; its pending channel is taken and handed to
 * onPlay, and the gate stays suspended while guideInputActive says the player is open.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.DisplayPrefs
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.ParentalControl
import com.m327.tvlatino.desktop.guide.GuideCategoryItem
import com.m327.tvlatino.desktop.guide.GuideMinuteMs
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate
import com.m327.tvlatino.desktop.guide.GuideTab
import com.m327.tvlatino.desktop.guide.LiveGuideState
import com.m327.tvlatino.desktop.guide.guideAllowed
import com.m327.tvlatino.desktop.guide.liveGuideSchedule
import com.m327.tvlatino.desktop.rememberPlaybackUrls
import com.m327.tvlatino.desktop.ui.catalog.normalizeCatalogSearch
import java.time.ZoneId
import kotlinx.coroutines.delay

@Composable
fun LiveTvTab(
    credentials: Credentials,
    catalog: Catalog,
    guide: Boolean,
    es: Boolean,
    guideInputActive: Boolean,
    onPlay: (String, String, Int, String, String?) -> Unit,
) {
    val state = remember { LiveGuideState() }
    val gate = remember { GuidePlaybackGate() }
    val list = rememberLazyListState()
    val focusSignal = remember { mutableIntStateOf(0) }
    val armed = remember { mutableStateOf<Int?>(null) }
    val liveFocus = remember { FocusRequester() }
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val favorites = Favorites.flow.collectAsState()
    val parental by ParentalControl.flow.collectAsState()
    val prefs = DisplayPrefs.flow.collectAsState()
    val urls = rememberPlaybackUrls(credentials)
    val enabled = !gate.suspended(guideInputActive)
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000)
            now.longValue = System.currentTimeMillis()
        }
    }
    val allowed = remember(catalog, parental.hideAdult) {
        guideAllowed(catalog.liveCategories, catalog.liveStreams, parental.hideAdult, ParentalControl::isAdult)
    }
    val permitted = remember(allowed) { allowed.channels.associateBy { it.stream_id } }
    val counts = remember(allowed) { allowed.channels.groupingBy { it.category_id.orEmpty() }.eachCount() }
    val starred = remember(allowed, favorites.value.live) { allowed.channels.filter { it.stream_id.toString() in favorites.value.live } }
    val channels = remember(allowed, starred, state.category, state.query) {
        val query = normalizeCatalogSearch(state.query)
        when (state.category) {
            "__all__" -> allowed.channels
            "__favorites__" -> starred
            else -> allowed.channels.filter { it.category_id == state.category }
        }.filter { normalizeCatalogSearch(it.name).contains(query) }
    }
    val selected = channels.firstOrNull { it.stream_id == state.channelId } ?: channels.firstOrNull()
    val zone = remember(prefs.value.timeZoneId) { runCatching { ZoneId.of(prefs.value.timeZoneId) }.getOrElse { ZoneId.systemDefault() } }
    val schedule = liveGuideSchedule(credentials, state, guide, enabled, channels, selected, list, now.longValue / GuideMinuteMs)
    // A granted request is taken on the next composition and played, unless the player opened.
    val pending = gate.pending
    LaunchedEffect(pending) {
        val channel = gate.take(permitted.keys, guideInputActive)?.let(permitted::get) ?: return@LaunchedEffect
        urls?.let { onPlay(it.live(channel.stream_id), channel.name, channel.stream_id, "live", channel.stream_icon) }
    }
    // A category choice moves focus to the selected channel's row.
    LaunchedEffect(focusSignal.intValue) {
        val index = channels.indexOf(selected)
        if (guide || focusSignal.intValue == 0 || index < 0) return@LaunchedEffect
        list.scrollToItem(index)
        withFrameNanos { }
        runCatching { liveFocus.requestFocus() }
    }
    val preview: @Composable (Modifier) -> Unit = { modifier ->
        selected?.let { LiveGuidePreviewPane(credentials, it, enabled, es, prefs)(modifier) }
    }
    Row(Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.width(250.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(
                state.query,
                { state.query = it },
                Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = { Text(liveTvTabLabel(es, "Buscar canal", "Search channel")) },
            )
            LazyColumn(Modifier.weight(1f)) {
                if (guide) guideCategoryRows(allowed.categories, allowed.channels.size, starred.size, counts, es, enabled, state, focusSignal, favorites.value.liveCategories)
                else LiveTvCategoriesBlock(allowed.categories, allowed.channels, state.category, es, enabled, state, focusSignal, starred, counts, favorites)(this)
            }
        }
        if (guide) {
            GuideTab(
                state, channels, selected, list, schedule, now.longValue, zone, es, enabled, focusSignal.intValue,
                LiveGuidePick(enabled, state), LiveGuideRequestPlay(gate, permitted, guideInputActive), preview,
            )
        } else {
            LazyColumn(Modifier.weight(1f).fillMaxHeight(), list, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                val row = LiveGuideItemContent(channels, schedule, es, selected, enabled, liveFocus, now, favorites, state, gate, permitted, guideInputActive, armed)
                items(channels.size, key = { StreamIdSelector(channels[it]) }) { row(this, it) }
            }
            Column(Modifier.width(360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                preview(Modifier.fillMaxWidth().height(240.dp))
                selected?.let {
                    OutlinedButton(GuideRequestPlayAction(it, gate, permitted, guideInputActive), Modifier.fillMaxWidth(), enabled = enabled) {
                        Text(liveTvTabLabel(es, "Ver en vivo", "Watch live"))
                    }
                }
            }
        }
    }
}

// The Guide tab's category list: All, My list, then each category with its count and star.
private fun LazyListScope.guideCategoryRows(
    categories: List<Category>, all: Int, starred: Int, counts: Map<String, Int>, es: Boolean, enabled: Boolean,
    state: LiveGuideState, focusSignal: MutableIntState, pinned: Set<String>,
) {
    item { GuideCategoryItem(liveTvTabLabel(es, "Todos", "All"), all, state.category == "__all__", enabled, { chooseLiveTvCategory(enabled, state.category, state, focusSignal, "__all__") }) }
    item { GuideCategoryItem(liveTvTabLabel(es, "Mi lista", "My list"), starred, state.category == "__favorites__", enabled, MyListSelect(enabled, state.category, state, focusSignal)) }
    items(categories.size, key = { categories[it].category_id }) { i ->
        val cat = categories[i]
        GuideCategoryItem(
            cat.category_name, counts[cat.category_id] ?: 0, state.category == cat.category_id, enabled,
            { chooseLiveTvCategory(enabled, state.category, state, focusSignal, cat.category_id) },
            cat.category_id in pinned,
        ) { Favorites.toggle(FavoriteKind.LIVE_CATEGORY, cat.category_id) }
    }
}
