/*
 * Helpers that move the guide's channel selection and step its timeline by page. Both clear the
 * armed state before changing anything, and a page move writes its anchor, page and cursor into
 * the shared LiveGuideState.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.LiveStream
import java.time.Instant
import java.time.format.DateTimeFormatter

/**
 * Formats epoch milliseconds with the given formatter.
 */
private fun Long.fmt(whenFmt: DateTimeFormatter) = whenFmt.format(Instant.ofEpochMilli(this))

private fun focusRow(channels: List<LiveStream>, onSelect: (Int?) -> Unit, armed: MutableState<Pair<Int, Long>?>, focusTarget: MutableState<Int?>, index: Int) {
    // An index outside the list returns early, leaving selection and armed untouched.
    val ch = channels.getOrNull(index) ?: return
    armed.value = null
    onSelect(ch.stream_id)
    focusTarget.value = ch.stream_id
}

private fun movePage(base: Long, page: Long, cur: LiveGuideState, armed: MutableState<Pair<Int, Long>?>, dir: Int, atEnd: Boolean = false) {
    val next = GuideTimeline.page(base, page, dir)
    // If the step yields the same page, nothing is reset, so armed and the cursor keep their
    // values.
    if (next == page) return
    armed.value = null
    cur.anchor = base
    cur.page = next
    // A page spans 90 minutes; atEnd puts the cursor on its last millisecond.
    cur.cursor = if (atEnd) next + 5_400_000L - 1L else next
}
