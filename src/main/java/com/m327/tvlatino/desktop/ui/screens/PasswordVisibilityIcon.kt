/*
 * Draws the password field's eye icon, choosing both the icon and its accessible description from
 * the same visibility state so the two always agree.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.components.entrySecondary

@Composable
private fun PasswordVisibilityIcon(
    showPassword: MutableState<Boolean>,
    language: State<AppLanguage>
) {
    // When the password is shown the icon offers hiding it (VisibilityOff), and the reverse when
    // hidden; reading showPassword.value here makes the icon recompose on each toggle.
    Icon(
        if (showPassword.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (showPassword.value) {
            loginText(language.value, "Ocultar contraseña", "Hide password")
        } else {
            loginText(language.value, "Mostrar contraseña", "Show password")
        },
        tint = entrySecondary
    )
}
