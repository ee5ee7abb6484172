/*
 * Label of the editor's save button. A function returning the lambda, since a class
 * implementing a composable function type fails when Compose invokes it as a lambda.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.m327.tvlatino.desktop.data.AppLanguage

internal fun SaveLabel(language: AppLanguage): @Composable RowScope.() -> Unit = {
    Text(familyText(language, "Guardar", "Save"))
}
