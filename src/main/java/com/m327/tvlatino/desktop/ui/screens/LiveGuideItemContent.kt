/*
 * Renders one row of the lazy live guide list from an index into items, which must hold LiveStream
 * values. It merges the row's short and full schedule listings into one timeline. It reads the
 * shared clock, favorites and armed state, then builds the per-row action objects for favorite
 * toggling, picking, playback and arm-then-play. It hands everything to LiveGuideChannelItem.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.FavoritesBlob
import com.m327.tvlatino.desktop.guide.GuidePlaybackGate
import com.m327.tvlatino.desktop.guide.GuideSchedule
import com.m327.tvlatino.desktop.guide.GuideTimeline
import com.m327.tvlatino.desktop.guide.LiveGuideChannelItem
import com.m327.tvlatino.desktop.guide.LiveGuideState

internal class LiveGuideItemContent(
    private val items: List<LiveStream>,
    private val schedule: GuideSchedule,
    private val es: Boolean,
    private val selected: LiveStream?,
    private val enabled: Boolean,
    private val liveFocus: FocusRequester,
    private val now: MutableLongState,
    private val favorites: State<FavoritesBlob>,
    private val state: LiveGuideState,
    private val gate: GuidePlaybackGate,
    private val permitted: Map<Int, LiveStream>,
    private val playbackActive: Boolean,
    private val armed: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
override fun invoke(scope: LazyItemScope, index: Int) {
    val row = items[index]
    val brief = schedule.shortFor(row)
    val full = schedule.fullFor(row)
    // Merge the short and full listings, recomputed only when either changes.
    val epg = remember(
        brief,
        full,
    ) {
        GuideTimeline.merge(
            brief,
            full,
        ).map { it.listing }
    }
    // Reading now.longValue here recomposes the row on each clock tick. The favorites
    // check converts the stream id to text, matching the key that ToggleFavoriteLive stores. Only
    // the selected row gets the focus requester, so requesting focus on liveFocus lands on the
    // selected channel.
    LiveGuideChannelItem(
        row,
        epg,
        now.longValue,
        es,
        selected?.stream_id == row.stream_id,
        enabled,
        liveTvFavorites(favorites).live.contains(row.stream_id.toString()),
        ToggleFavoriteLive(row),
        PickLiveStreamAction(row, enabled, state),
        RequestPlayAction(row, gate, permitted, playbackActive),
        if (selected?.stream_id == row.stream_id) Modifier.focusRequester(liveFocus) else Modifier,
        ArmOrPlayAction(enabled, row, selected, armed, gate, permitted, playbackActive, state),
    )
}
}
