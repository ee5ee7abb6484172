/*
 * Binds an item to a favorite-toggle callback so each invoke passes that item.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class ToggleFavoriteAction<T>(
    private val onToggleFavorite: (T) -> Unit,
    private val item: T,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(item)
    }
}
