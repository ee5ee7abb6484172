/*
 * Signs in and restores service sessions by authenticating through a replaceable suspend function
 * and saving the results in Prefs. signIn compares the login revision before and after
 * authentication, so nothing is saved if the revision changed during the suspension. restore
 * accepts a session that already has playback; otherwise it re-authenticates against the stored
 * server and records the verified route.
 */
package com.m327.tvlatino.desktop

import com.m327.tvlatino.desktop.api.ServerConfig
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * The default authenticator delegates to ServerConfig.authenticateService.
 */
internal class ServiceSessions(
    private val authenticate: suspend (
        String,
        String,
        String,
        String?
    ) -> ServerConfig.AuthenticatedService? =
        { username, password, type, preferredServer ->
            ServerConfig.authenticateService(username, password, type, preferredServer)
        }
) {
    suspend fun signIn(
        revision: Any,
        user: String,
        pass: String,
        serviceName: String
    ): Boolean {
        // Revision is compared by identity, and an existing session blocks sign-in.
        if (Prefs.loginRevision() !== revision || Prefs.session.value != null) return false
        val service = authenticate(user, pass, "xtream", null)
        // Throws if cancelled, so a cancelled sign-in never saves.
        currentCoroutineContext().ensureActive()
        if (Prefs.loginRevision() !== revision) return false
        // A null result throws IllegalArgumentException instead of returning false.
        requireNotNull(service) { "No hay un servidor disponible para estas credenciales" }
        // For example, "2" gives pro; missing or non-numeric values fall back to 1, giving
        // regular.
        val effectiveMaxConnections = service.response.user_info?.max_connections?.toIntOrNull() ?: 1
        val resolvedPlan = if (effectiveMaxConnections > 1) "pro" else "regular"
        val resolvedName = serviceName.ifBlank { "Novera Stream • ${user.takeLast(4)}" }
        return Prefs.saveLogin(
            revision,
            Credentials(
                server = service.server,
                user = user,
                pass = pass,
                name = resolvedName,
                plan = resolvedPlan
            ),
            service.playback
        )
    }

    suspend fun restore(session: Prefs.Session): Boolean {
        if (Prefs.withSession(session) { true } != true) return false
        if (session.playback != null) return true
        val credentials = session.credentials
        // Re-authentication runs only for a stored server that Brand.permitsServiceUrl allows.
        if (!Brand.permitsServiceUrl(credentials.server)) return false
        val service = authenticate(
            credentials.user,
            credentials.pass,
            "xtream",
            credentials.server
        ) ?: return false
        currentCoroutineContext().ensureActive()
        // The freshly authenticated server is both the verified server and the playback origin.
        return Prefs.updateVerifiedRoute(
            expected = session,
            server = service.server,
            streamBase = service.server,
            approvedAliases = service.approvedAliases,
            playback = service.playback
        )
    }
}
