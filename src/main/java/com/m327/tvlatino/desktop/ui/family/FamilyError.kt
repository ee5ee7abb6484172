/*
 * The editor's error line, shown after the family refused a save or a delete.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage

@Composable
internal fun FamilyError(language: AppLanguage) {
    Text(
        familyText(language, "No se pudo guardar el cambio.", "The change could not be saved."),
        color = MaterialTheme.colorScheme.error,
        fontSize = 12.sp,
    )
}
