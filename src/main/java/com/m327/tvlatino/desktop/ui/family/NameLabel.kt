/*
 * Label of the editor's name field.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.m327.tvlatino.desktop.data.AppLanguage

/**
 * Returns a plain composable lambda without the RowScope receiver the button labels take, and
 * picks the text for the given language each time it composes.
 */
internal fun NameLabel(language: AppLanguage): @Composable () -> Unit = {
    Text(familyText(language, "Nombre (1 a 14 caracteres)", "Name (1 to 14 characters)"))
}
