/*
 * Holds an item and passes it to the favorite-toggle callback on each invoke.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class ToggleFavoriteButtonAction<T>(
    private val onToggleFavorite: (T) -> Unit,
    private val item: T,
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(item)
    }
}
