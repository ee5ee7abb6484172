/*
 * Holds favorite ids per kind in a state flow and mirrors them to the JSON file chosen by bind.
 * bind swaps the file and reloads its contents, or resets to an empty blob when given null. toggle
 * then flips one id in the matching set, writes the whole blob to the bound file and only
 * afterwards publishes it. bind and toggle are synchronized on the object, while ids reads the
 * current value without locking.
 */
package com.m327.tvlatino.desktop.data

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/** Favorites store; bound to a scope file, without which toggles are ignored. */
object Favorites {
    private val _flow = MutableStateFlow(FavoritesBlob())
    val flow: StateFlow<FavoritesBlob> = _flow.asStateFlow()
    private var file: File? = null

    @Synchronized
    internal fun bind(scopeFile: File?) {
        // Rebinding the same file keeps the in-memory state instead of reading it again.
        if (file == scopeFile) return
        file = scopeFile
        _flow.value = scopeFile?.let { Storage.readAt(it, FavoritesBlob.serializer(), FavoritesBlob()) } ?: FavoritesBlob()
    }

    fun ids(kind: FavoriteKind): Set<String> = when (kind) {
        FavoriteKind.LIVE -> _flow.value.live
        FavoriteKind.VOD -> _flow.value.vod
        FavoriteKind.SERIES -> _flow.value.series
        FavoriteKind.LIVE_CATEGORY -> _flow.value.liveCategories
        FavoriteKind.VOD_CATEGORY -> _flow.value.vodCategories
        FavoriteKind.SERIES_CATEGORY -> _flow.value.seriesCategories
    }

    @Synchronized
    fun toggle(kind: FavoriteKind, id: String) {
        // With no bound file the toggle is dropped, and neither disk nor flow changes.
        val target = file ?: return
        val current = _flow.value
        val next = when (kind) {
            FavoriteKind.LIVE -> current.copy(live = current.live.toggle(id))
            FavoriteKind.VOD -> current.copy(vod = current.vod.toggle(id))
            FavoriteKind.SERIES -> current.copy(series = current.series.toggle(id))
            FavoriteKind.LIVE_CATEGORY -> current.copy(liveCategories = current.liveCategories.toggle(id))
            FavoriteKind.VOD_CATEGORY -> current.copy(vodCategories = current.vodCategories.toggle(id))
            FavoriteKind.SERIES_CATEGORY -> current.copy(seriesCategories = current.seriesCategories.toggle(id))
        }
        // Writing before publishing means a failed write throws and leaves the flow unchanged.
        atomicText(target, Json.encodeToString(FavoritesBlob.serializer(), next))
        _flow.value = next
    }

    /**
     * Adds the id when absent and removes it when present, so two toggles restore the set.
     */
    private fun Set<String>.toggle(v: String) = if (contains(v)) this - v else this + v
}
