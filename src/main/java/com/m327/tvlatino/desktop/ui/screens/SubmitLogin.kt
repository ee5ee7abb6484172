/*
 * Runs one sign-in attempt and turns its outcome into UI state. Success calls onLoggedIn, a thrown
 * failure becomes a Spanish message, and loading is cleared in every case, including cancellation.
 * The revision token ties the attempt to the login request that started it.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

import com.m327.tvlatino.desktop.ServiceSessions
import com.m327.tvlatino.desktop.data.Prefs

import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * Inicia sesión con las credenciales y, si tiene éxito, avisa con [onLoggedIn].
 * Al terminar siempre apaga `loading`; el error solo se muestra si la revisión de
 * login sigue siendo la misma.
 */
internal suspend fun submitLogin(
    sessions: ServiceSessions,
    revision: Any,
    cleanUser: String,
    cleanPass: String,
    cleanName: String,
    onLoggedIn: () -> Unit,
    message: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        // If signIn returns false, nothing is called and no message is set.
        if (sessions.signIn(revision, cleanUser, cleanPass, cleanName)) onLoggedIn()
    } catch (e: CancellationException) {
        // La cancelación se propaga.
        throw e
    } catch (e: Exception) {
        // This is an identity check: if Prefs.loginRevision now holds a newer attempt's token,
        // this stale failure leaves the current message alone.
        if (Prefs.loginRevision() === revision) {
            message.value = when (e) {
                is UnknownHostException -> "Sin conexión a internet."
                is IllegalArgumentException -> "No hay un servidor disponible para estas credenciales"
                else -> "No se pudo conectar."
            }
        }
    } finally { loading.value = false }
}
