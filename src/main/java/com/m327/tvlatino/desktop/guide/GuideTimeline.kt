/*
 * Builds a paged TV-guide timeline from EPG listings. merge combines two listing sources into
 * deduplicated programs sorted by start. page moves a 90-minute window within one day. cells tiles
 * a window with program cells and empty cells, and step moves a cursor to the neighbouring cell.
 * cells depends on programs sorted by start, as merge returns them, because it stops at the first
 * program that starts past the window.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.EpgListing

object GuideTimeline {
    const val PAGE = 90L * 60L * 1_000L
    const val SLOT = 30L * 60L * 1_000L
    const val DAY = 24L * 60L * 60L * 1_000L

    data class Program(val start: Long, val end: Long, val listing: EpgListing)
    data class Cell(val start: Long, val end: Long, val program: Program?)

    // Listings sharing a start time collapse into one, preferring the last one that has a description.
    fun merge(short: List<EpgListing>, full: List<EpgListing>): List<Program> =
        (short + full)
            .mapNotNull {
                val start = it.startMs()
                val end = it.stopMs()
                if (start == null || end == null || end <= start || it.title.isBlank()) null
                else Program(start, end, it)
            }
            .groupBy { it.start }
            .map { (_, values) -> values.lastOrNull { it.listing.description.isNotBlank() } ?: values.last() }
            .sortedBy { it.start }

    /**
     * Example: with base 0, start at 60 min and direction 1, the target of 150 min is kept as is;
     * the clamp keeps the window from starting before base or ending past base plus one day.
     */
    fun page(base: Long, start: Long, direction: Int): Long =
        (start + direction * PAGE).coerceIn(base, base + DAY - PAGE)

    // Splits [start, end) into program cells, filling uncovered gaps with empty cells.
    fun cells(programs: List<Program>, start: Long, end: Long): List<Cell> = buildList {
        var cursor = start
        for (program in programs) {
            if (program.start >= end) break
            val left = maxOf(cursor, program.start)
            val right = minOf(end, program.end)
            // Overlapping programs that end at or before the cursor produce no cell.
            if (right <= left) continue
            if (left > cursor) add(Cell(cursor, left, null))
            add(Cell(left, right, program))
            cursor = right
        }
        if (cursor < end) add(Cell(cursor, end, null))
    }

    fun step(cells: List<Cell>, cursor: Long, direction: Int): Long? {
        val index = cells.indexOfFirst { cursor >= it.start && cursor < it.end }
        if (index < 0) return null
        return cells.getOrNull(index + direction)?.start
    }
}
