/*
 * Focus callback that records in menuFocused whether the menu or any element inside it holds
 * focus.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocusStateHandler(
    private val menuFocused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        menuFocused.value = state.hasFocus
    }
}
