/*
 * Holds Compose-observable selection state for the live guide (category, search query, channel,
 * time anchor, page and cursor) plus three caches of listing results. Each cache is built from a
 * number and a function that picks an expiry in milliseconds from the cached result, with null or
 * empty results expiring sooner.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.XmltvLoader
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.Credentials
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withTimeoutOrNull

class LiveGuideState {
    var category by mutableStateOf("__all__")
    var query by mutableStateOf("")
    var channelId by mutableStateOf<Int?>(null)
    var anchor by mutableStateOf<Long?>(null)
    var page by mutableStateOf<Long?>(null)
    var cursor by mutableStateOf<Long?>(null)

    // Empty results expire sooner so they are retried earlier.
    internal val xml = GuideCache<Unit, GuideResult<Map<String, List<EpgListing>>>>(1) {
        if (it.value.isNullOrEmpty()) 60_000L else 1_200_000L
    }
    internal val short = GuideCache<Int, GuideResult<List<EpgListing>>>(200) {
        if (it.value.isNullOrEmpty()) 60_000L else 120_000L
    }
    internal val day = GuideCache<Int, GuideResult<List<EpgListing>>>(64) {
        if (it.value.isNullOrEmpty()) 120_000L else 300_000L
    }
}

/*
 * Builds the programme schedule for the live channel table from three sources: a full XMLTV index,
 * a per-channel short EPG and a per-channel day guide. One effect reloads the XMLTV window every
 * minute while it is enabled and XMLTV is usable. A second effect follows the focused channel and
 * the visible rows. It shows cached entries first, then after a pause loads the day guide for the
 * selected channel and short EPG for channels that have no other data. Results are held in Compose
 * state tied to the LiveGuideState instance.
 */
/**
 * Расписание для таблицы канала в прямом эфире.
 * Если XMLTV недоступен (ошибка/пусто/нет epg_channel_id) — short_epg.
 */
@Composable
fun liveGuideSchedule(
    c: Credentials,
    state: LiveGuideState,
    guide: Boolean,
    enabled: Boolean,
    channels: List<LiveStream>,
    selected: LiveStream?,
    list: LazyListState,
    tick: Long
): GuideSchedule {
    var full by remember(state) { mutableStateOf<GuideResult<Map<String, List<EpgListing>>>?>(null) }
    var short by remember(state) { mutableStateOf<Map<Int, GuideResult<List<EpgListing>>>>(emptyMap()) }
    var day by remember(state) { mutableStateOf<Map<Int, GuideResult<List<EpgListing>>>>(emptyMap()) }
    // True only in guide mode and when at least one channel has a non-blank epg_channel_id.
    val useXml = remember(guide, channels) {
        guide && channels.any { !it.epg_channel_id.isNullOrBlank() }
    }
    val byId = remember(channels) { channels.associateBy { it.stream_id } }
    LaunchedEffect(state, enabled, useXml) {
        if (!enabled || !useXml) return@LaunchedEffect
        while (true) {
            val now = System.currentTimeMillis()
            full = state.xml.load(Unit) {
                // The window runs from 24 hours before now to 48 hours after it: now minus
                // 86,400,000 ms through now plus 172,800,000 ms.
                fetch { XmltvLoader.load(c, now - 24 * 3600_000, now + 48 * 3600_000) }
            }
            delay(60_000)
        }
    }
    // Because full and tick are keys, a new XMLTV result or tick restarts the collector and
    // rechecks which channels still need short EPG.
    LaunchedEffect(state, enabled, byId, selected?.stream_id, list, guide, useXml, full, tick) {
        if (!enabled || channels.isEmpty()) return@LaunchedEffect
        val api = XtreamClient.create(c.server)
        snapshotFlow {
            val focus = listOfNotNull(selected?.stream_id)
            // Row keys that are not Int are dropped. The selected id comes first, duplicates and
            // unknown ids are removed, and at most 14 remain. For example, selected 5 with visible
            // [3,5,7] gives [5,3,7].
            val visible = list.layoutInfo.visibleItemsInfo.mapNotNull { item -> item.key as? Int }
            (focus + visible).distinct().filter { it in byId }.take(14)
        }.collectLatest { ids ->
            short = ids.mapNotNull { id -> state.short.peek(id)?.let { id to it } }.toMap()
            // peek returns only what is already cached, so the table updates before any request is
            // made.
            day = if (guide) ids.mapNotNull { id -> state.day.peek(id)?.let { id to it } }.toMap()
                else emptyMap()
            // Пауза перед запросами: при быстром скролле предыдущий набор успевает отмениться.
            delay(200)
            if (guide && selected != null && selected.stream_id in ids) {
                val id = selected.stream_id
                day = day + (id to state.day.load(id) {
                    fetch { GuideDayLoader.load(GuideDayLoader.create(c.server), c, id) }
                })
            }
            for (id in ids) {
                val channel = byId.getValue(id)
                // XMLTV — только если в индексе есть данные для канала, иначе — short_epg.
                val hasXml = useXml && full?.value?.get(channel.epg_channel_id?.trim()).orEmpty().isNotEmpty()
                if (hasXml) continue
                if (day[id]?.value?.isNotEmpty() == true) continue
                // While XMLTV is still loading, channels with an epg id are skipped unless
                // focused, since XMLTV may cover them.
                if (useXml && full == null && channel.epg_channel_id.isNullOrBlank().not() && selected?.stream_id != id) continue
                short = short + (id to state.short.load(id) {
                    fetch {
                        // On a six-second timeout the block returns null, so the result holds
                        // null.
                        withTimeoutOrNull(6_000) {
                            api.shortEpg(c.user, c.pass, id, 4).epg_listings
                        }
                    }
                })
            }
        }
    }
    return GuideSchedule(full, short, day, useXml)
}

/** Ошибка загрузки даёт пустой результат; отмена корутины пробрасывается дальше. */
private suspend fun <T> fetch(block: suspend () -> T?): GuideResult<T> =
    try {
        GuideResult(block())
    } catch (e: CancellationException) {
        // Rethrowing lets collectLatest cancel the work instead of storing an empty result.
        throw e
    } catch (_: Exception) {
        GuideResult(null)
    }
