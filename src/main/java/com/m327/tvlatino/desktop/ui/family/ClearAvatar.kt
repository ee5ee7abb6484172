/*
 * Resets the editor's avatar to -1, "no avatar chosen".
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.MutableState

internal class ClearAvatar(private val avatar: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        avatar.value = -1
    }
}
