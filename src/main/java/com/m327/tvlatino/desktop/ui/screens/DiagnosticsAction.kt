/*
 * Verifies the stored server and credentials: flags diagnostics as running, authenticates on the
 * IO dispatcher, then clears the flag and sends a status message to onNotify.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.Credentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiagnosticsAction(
    private val scope: CoroutineScope,
    private val runningDiagnostics: MutableState<Boolean>,
    private val onNotify: (String) -> Unit,
    private val c: Credentials,
) : () -> Unit {
    override fun invoke() {
        runningDiagnostics.value = true
        scope.launch {
            val msg = withContext(Dispatchers.IO) {
                // Any failure while creating the client or authenticating becomes a
                // connection-error message instead of escaping; a null message falls back to a
                // generic network error.
                runCatching {
                    val api = XtreamClient.create(c.server)
                    val info = api.authenticate(c.user, c.pass).user_info
                    // Only auth == 1 counts as success; a null user_info or any other value counts
                    // as rejected credentials.
                    if (info?.auth == 1) "Servidor y credenciales: OK"
                    else "El servidor respondió, pero rechazó las credenciales"
                }.getOrElse {
                    "No se pudo conectar: ${it.message ?: "error de red"}"
                }
            }
            runningDiagnostics.value = false
            onNotify(msg)
        }
    }
}
