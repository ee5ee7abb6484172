/*
 * Closes the tools, audio and subtitle menus together by setting all three visibility flags to
 * false. Running it again changes nothing.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

internal class ResetMenusAction(
    private val showTools: MutableState<Boolean>,
    private val showAudioMenu: MutableState<Boolean>,
    private val showSubMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTools.value = false
        showAudioMenu.value = false
        showSubMenu.value = false
    }
}
