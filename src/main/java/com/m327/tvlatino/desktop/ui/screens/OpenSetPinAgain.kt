/*
 * Behaves exactly like OpenSetPin: each call sets the shared showSetPin flag to true.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenSetPinAgain(
    private val showSetPin: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSetPin.value = true
    }
}
