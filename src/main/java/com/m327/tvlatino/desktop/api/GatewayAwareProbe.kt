/*
 * Checks one candidate server per call and reports the result three ways: true or false, an
 * IOException that the caller treats as a skip, and writes to the shared refs. passedGateway lasts
 * across calls, so the order of candidates matters.
 */
package com.m327.tvlatino.desktop.api

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Probes one candidate server, remembering whether an app gateway already delegated
 * authentication and keeping the accepted response.
 */
internal class GatewayAwareProbe(
    private val passedGateway: AtomicBoolean,
    private val probe: suspend (String, String, String) -> AuthResponse,
    private val user: String,
    private val pass: String,
    private val accepted: AtomicReference<AuthResponse?>,
) {
    suspend operator fun invoke(server: String): Boolean {
        // A gateway that already delegated is not probed again.
        if (passedGateway.get() && ServerRouting.isAppGateway(server)) throw IOException("Gateway already checked")
        // Cancellation is rethrown so the caller's time budget can stop the loop.
        val response = try { probe(server, user, pass) } catch (e: CancellationException) { throw e } catch (e: Exception) {
            // Network failures are reported as unavailability; any other error just rejects this server.
            if (ServerConfig.isUnavailable(e)) throw IOException("Servidor no disponible", e)
            return false
        }
        // A gateway that falls through without `user_info` delegates authentication
        // to the remaining servers.
        if (response.fallthrough && response.user_info == null
            && ServerRouting.isAppGateway(server)) {
            // Set before throwing so that the check at the top of invoke skips gateways probed
            // later.
            passedGateway.set(true)
            throw IOException("Gateway delegated authentication")
        }
        val ok = response.acceptsCredentials()
        // Only an accepted response is stored, so the caller reads the response of the winning
        // server.
        if (ok) accepted.set(response)
        return ok
    }
}
