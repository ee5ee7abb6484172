/*
 * Draws one guide row and handles its keys. The row's short and full schedules from data are
 * merged, cut into cells for page up to end, and passed to GuideChannelRow with the row's
 * selection, status and click handlers. Up and Down call focusRow for the neighbouring index in
 * channels. Left and Right move state.cursor within the cells or turn the page through movePage,
 * and Enter plays the row. The handlers write the shared armed, focusTarget and state values and
 * report whether each key was consumed.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.m327.tvlatino.desktop.api.LiveStream

class GuideTabItemContent(private val items: List<LiveStream>, private val data: GuideSchedule, private val page: Long, private val channel: LiveStream?, private val end: Long, private val now: Long, private val at: Long, private val enabled: Boolean, private val es: Boolean, private val focus: FocusRequester, private val onSelect: (Int) -> Unit, private val onPlay: (LiveStream) -> Unit, private val state: LiveGuideState, private val base: Long, private val armed: MutableState<Pair<Int, Long>?>, private val focusTarget: MutableState<Int?>, private val channels: List<LiveStream>) :
    @Composable (LazyItemScope, Int) -> Unit {
    
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        val short = data.shortFor(row)
        val full = data.fullFor(row)
        // Merges again only when short or full changes, not on every recomposition.
        val entries = remember(short, full) { GuideTimeline.merge(short, full) }
        val cells = remember(entries, page) { GuideTimeline.cells(entries, page, end) }
        val selected = channel?.stream_id == row.stream_id
        // Only the selected row carries the focus requester, so a focus request on focus lands on
        // that channel.
        GuideChannelRow(channel = row, cells = cells, start = page, end = end, now = now, cursor = at, selected = selected, enabled = enabled, missing = data.status(row, es), modifier = if (selected) Modifier.focusRequester(focus) else Modifier, onFocus = {
            if (enabled) {
                onSelect(row.stream_id)
            }
        }, onClick = { start -> click(at, row, selected, onPlay, onSelect, state, base, page, armed, focusTarget, start) }, onKey = { event ->
            var handled = false
            if (event.type != KeyEventType.KeyDown || !enabled) {
                // Key-up events, and any key while the guide is disabled, stay unhandled and pass
                // on.
                handled = false
            } else {
                when (event.key) {
                    Key.DirectionUp -> {
                        // The first row reports Up as unhandled, so an outer handler can take it.
                        handled = if (index > 0) {
                            focusRow(channels, onSelect, armed, focusTarget, index - 1)
                            true
                        } else {
                            false
                        }
                    }
                    Key.DirectionDown -> {
                        // Bounded by channels.size, so at the last channel Down goes unhandled.
                        handled = if (index + 1 < channels.size) {
                            focusRow(channels, onSelect, armed, focusTarget, index + 1)
                            true
                        } else {
                            false
                        }
                    }
                    Key.DirectionLeft, Key.DirectionRight -> {
                        val dir = if (event.key == Key.DirectionLeft) -1 else 1
                        armed.value = null
                        // Null means no cell lies in that direction from at, so the page has to
                        // change instead.
                        val stepped = GuideTimeline.step(cells, at, dir)
                        if (stepped != null) {
                            // Resets the anchor to base and stores the stepped cursor on the
                            // current page.
                            state.anchor = base
                            state.page = page
                            state.cursor = stepped
                            handled = true
                        } else {
                            // Paging back stops at base. With page == base and no earlier cell,
                            // Left is unhandled. Every other case calls movePage and passes
                            // whether the move is backward.
                            handled = if (dir < 0 && page == base) {
                                false
                            } else {
                                movePage(base, page, state, armed, dir, dir < 0)
                                true
                            }
                        }
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // Enter clears armed and plays the row, whichever cell the cursor is on.
                        armed.value = null
                        onPlay(row)
                        handled = true
                    }
                }
            }
            handled
        })
    }
}
