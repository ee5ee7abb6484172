/*
 * Writes the avatar index picked in the browser into the editor's avatar state.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.MutableState

internal class AvatarSelected(private val avatar: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(index: Int) {
        avatar.value = index
    }
}
