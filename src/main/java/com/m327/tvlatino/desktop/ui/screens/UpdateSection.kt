/*
 * Updates in the settings tab: shows AppVersion.VALUE, checks the feed through DesktopUpdater and,
 * when the user accepts the newer release, downloads, verifies and launches its installer; a
 * failure to start it is reported through onNotify.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.m327.tvlatino.desktop.AppVersion
import com.m327.tvlatino.desktop.api.DesktopRelease
import com.m327.tvlatino.desktop.api.DesktopUpdater
import com.m327.tvlatino.desktop.data.AppLanguage
import kotlinx.coroutines.launch

/**
 * Runs the update flow on two local states: busy disables the button during a check or a download,
 * and a non-null release opens the confirm dialog.
 */
@Composable
internal fun UpdateSection(language: AppLanguage, onNotify: (String) -> Unit, onVersion: () -> Unit) {
    val es = language == AppLanguage.ES
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var release by remember { mutableStateOf<DesktopRelease?>(null) }
    SettingsHeading(if (es) "Actualizaciones" else "Updates")
    Text((if (es) "Versión " else "Version ") + AppVersion.VALUE, color = Color.White)
    // busy is set before the coroutine starts, so the disabled button blocks a second check while
    // the first one runs.
    OutlinedButton(enabled = !busy, onClick = {
        busy = true
        scope.launch {
            // check gives null both when nothing newer is published and when the feed fails.
            release = DesktopUpdater.check()
            busy = false
            // A newer release stays in release, which opens the dialog below, and onVersion is
            // called; otherwise the user is told nothing newer exists.
            if (release == null) onNotify(if (es) "No hay una versión nueva." else "No newer version.") else onVersion()
        }
    }) { Text(if (busy) (if (es) "Buscando…" else "Checking…") else (if (es) "Buscar actualizaciones" else "Check for updates")) }
    // With no release the function ends here and no dialog is shown; found keeps the release for
    // the confirm button after release is cleared.
    val found = release ?: return
    // Dismissing or choosing "Not now" clears release and closes the dialog; confirming clears it
    // too, then downloads the captured found.
    AlertDialog(
        onDismissRequest = { release = null },
        title = { Text((if (es) "Versión disponible: " else "Version available: ") + found.version) },
        text = { Text(if (es) "¿Descargar e instalar ahora?" else "Download and install now?") },
        confirmButton = {
            TextButton(onClick = {
                release = null
                busy = true
                scope.launch {
                    if (!DesktopUpdater.downloadAndLaunch(found)) {
                        onNotify(if (es) "No se pudo iniciar la actualización." else "The update could not start.")
                    }
                    // busy returns to false after either outcome, re-enabling the check button; a
                    // failed start is reported just above.
                    busy = false
                }
            }) { Text(if (es) "Descargar" else "Download") }
        },
        dismissButton = { TextButton(onClick = { release = null }) { Text(if (es) "Ahora no" else "Not now") } },
    )
}
