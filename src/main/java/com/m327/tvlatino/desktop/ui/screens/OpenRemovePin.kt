/*
 * A callback that sets the shared showRemovePin flag to true; repeated calls leave it true.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenRemovePin(
    private val showRemovePin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRemovePin.value = true
    }
}
