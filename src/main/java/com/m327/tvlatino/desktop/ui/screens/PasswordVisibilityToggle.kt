/*
 * Flips a shared Boolean state each time it is invoked as a no-argument callback.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

/** Alterna la visibilidad del campo de contraseña. */
private class PasswordVisibilityToggle(
    private val showPassword: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
