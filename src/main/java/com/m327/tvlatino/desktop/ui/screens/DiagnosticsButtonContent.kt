/*
 * Renders the inside of the diagnostics button: a settings icon, an 8 dp gap and a label that
 * changes while runningDiagnostics is true.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.DiagnosticsButtonContent(runningDiagnostics: MutableState<Boolean>) {
    Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    // Reading the state here recomposes the label when DiagnosticsAction toggles the flag; this
    // text is Spanish only, with no language switch.
    Text(if (runningDiagnostics.value) "Diagnosticando…" else "Diagnóstico de servidor")
}
