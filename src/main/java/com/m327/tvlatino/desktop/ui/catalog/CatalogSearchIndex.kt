/*
 * Keeps items paired with their normalized titles and returns substring matches in list order, up
 * to a limit. Instances come only from build, which normalizes each title once. Both build and
 * find check the given context for cancellation every 128 items, so a scan of a long catalog can
 * stop early.
 */
package com.m327.tvlatino.desktop.ui.catalog

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

class CatalogSearchIndex<T> private constructor(
    private val entries: List<Pair<T, String>>,
) {
    fun find(
        query: String,
        limit: Int,
        context: CoroutineContext,
    ): List<T> {
        context.ensureActive()
        if (limit <= 0) return emptyList()

        val needle = normalizeCatalogSearch(query)
        return buildList {
            for ((index, entry) in entries.withIndex()) {
                if (index % 128 == 0) context.ensureActive()
                // Substring test on normalized text; an empty query matches every entry, so the
                // first limit items are returned.
                if (needle !in entry.second) continue
                add(entry.first)
                if (size >= limit) break
            }
        }
    }

    companion object {
        /** Builds the searchable snapshot, checking for cancellation every 128 items. */
        fun <T> build(
            items: List<T>,
            title: (T) -> String,
            context: CoroutineContext,
        ): CatalogSearchIndex<T> {
            context.ensureActive()
            return CatalogSearchIndex(
                items.mapIndexed { index, item ->
                    if (index % 128 == 0) context.ensureActive()
                    item to normalizeCatalogSearch(title(item))
                },
            )
        }
    }
}
