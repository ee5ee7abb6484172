/*
 * Function object that adds or removes one channel from the live favorites, keyed by its stream id
 * as text.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites

internal class ToggleFavoriteLive(private val row: LiveStream) : () -> Unit {
    override fun invoke() {
        Favorites.toggle(FavoriteKind.LIVE, row.stream_id.toString())
    }
}
