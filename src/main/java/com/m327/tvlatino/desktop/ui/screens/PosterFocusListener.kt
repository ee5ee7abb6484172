/*
 * Records in shared state which poster holds focus, storing its id and label as a pair.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class PosterFocusListener(
    private val id: String,
    private val label: String,
    private val focusedPosterState: MutableState<Pair<String, String>?>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        if (focused) {
            // Gaining focus overwrites any other poster's pair, so the most recently focused
            // poster wins.
            focusedPosterState.value = id to label
        } else if (focusedPosterState.value?.first == id) {
            // Only clear the focused poster if it still belongs to this item
            focusedPosterState.value = null
        }
    }
}
