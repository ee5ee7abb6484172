/*
 * A callback that sets the shared showSetPin flag to true; calling it again leaves the flag true.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenSetPin(
    private val showSetPin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSetPin.value = true
    }
}
