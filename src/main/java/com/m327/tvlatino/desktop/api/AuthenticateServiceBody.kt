/*
 * Authenticates a user by loading server groups, choosing candidate routes and handing them to
 * ServerRouting.firstWorking with a probe that tries the credentials on each server. The probe
 * lambda stores a successful AuthResponse in a shared local, which is read once a server is
 * selected.
 */
package com.m327.tvlatino.desktop.api

internal suspend fun authenticateServiceBody(
    loadGroups: suspend () -> ServerGroups?,
    savedServer: String?,
    serviceType: String,
    probe: suspend (server: String, user: String, pass: String) -> AuthResponse?,
    user: String,
    pass: String,
): ServerConfig.AuthenticatedService? {
    // If no groups can be loaded, no server is probed and the result is null.
    val groups = loadGroups() ?: return null
    // A saved server switches to recovery candidates built around that server; without one, the
    // plain candidates for the service type are used.
    val routes: List<String> =
        if (savedServer == null) {
            ServerRouting.candidates(groups, serviceType)
        } else {
            ServerRouting.recoveryCandidates(groups, serviceType, savedServer)
        }

    var verified: AuthResponse? = null
    var verifiedBlockedByGateway = false
    val selectedServer: String? =
        ServerRouting.firstWorking(
            candidates = routes,
            probe = {
                    server ->
                val completedAuth = probe(server, user, pass)
                if (completedAuth != null) {
                    verified = completedAuth
                    verifiedBlockedByGateway = false
                    true
                } else {
                    verifiedBlockedByGateway = true
                    false
                }
            },
        )

    if (selectedServer == null) return null
    // A selected server is expected to come from a probe that returned true and so set verified;
    // if verified is still null, checkNotNull throws IllegalStateException.
    val authenticated = checkNotNull(verified)
    // Keep the previously saved server alongside the selected one, without duplicates.
    return ServerConfig.AuthenticatedService(
        server = selectedServer,
        response = authenticated,
        approvedAliases =
            listOfNotNull(savedServer, selectedServer).distinct(),
    )
}
