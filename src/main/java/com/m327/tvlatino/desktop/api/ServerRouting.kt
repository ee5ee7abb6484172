/*
 * Normalizes server route lists, merges a remote route config into a cached copy, and orders the
 * stream servers to try for a plan type. sanitize runs first in every entry point, so later
 * comparisons only see bases that Brand.serviceBase accepts, with no trailing slash and no
 * duplicates. merge keeps cached lists when remote ones are empty and moves dropped routes into
 * the retired lists. candidates and recoveryCandidates then exclude revoked and retired routes by
 * host and path. firstWorking probes the ordered list under per-route and total time limits.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.Brand
import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull

object ServerRouting {
    const val PRO = "m327_pro"
    const val REGULAR = "m327"

    /**
     * MAX_PRIMARY caps the routes taken from the configured lists. MAX_ATTEMPTS caps the whole
     * list, backup included, and also bounds how many routes are probed.
     */
    private const val MAX_PRIMARY = 4
    private const val MAX_ATTEMPTS = 8
    private const val PER_ROUTE_MILLIS = 2_500L
    private const val TOTAL_MILLIS = 16_000L

    /**
     * Built-in routes, sanitized once at initialization. They serve as backup when no configured
     * primary exists, and as known routes during recovery.
     */
    private val fallback: ServerGroups = sanitize(
        ServerGroups(
            listOf("http://media.example"),
            listOf("http://media.example") + "".split('|'),
            listOf("http://media.example") + "".split('|')
        )
    )

    /**
     * Returns null for anything Brand.serviceBase rejects, so callers drop that value.
     */
    private fun safe(value: String): String? =
        Brand.serviceBase(value)?.toString()?.trimEnd('/')

    private fun clean(values: List<String>): List<String> =
        values.mapNotNull(::safe).distinct()

    fun sanitize(groups: ServerGroups): ServerGroups = ServerGroups(
        servers = clean(groups.servers),
        serversPro = clean(groups.serversPro),
        serversRegular = clean(groups.serversRegular),
        revokedServers = clean(groups.revokedServers),
        retiredShared = clean(groups.retiredShared),
        retiredPro = clean(groups.retiredPro),
        retiredRegular = clean(groups.retiredRegular)
    )

    /**
     * Retired history changes only when the new list is non-empty. Routes from before whose key is
     * absent from after are appended, and routes listed in after again leave it. Example: before
     * [a,b], after [b,c] and history [x,c] give [x,a].
     */
    private fun mergeRetired(
        before: List<String>,
        after: List<String>,
        history: List<String>
    ): List<String> {
        if (after.isEmpty()) return history
        val active = after.mapTo(mutableSetOf(), ::routeKey)
        return (history + before).filter { routeKey(it) !in active }.distinct()
    }

    /**
     * Compares routes by host and path only, so two bases differing in other URL parts count as
     * the same route. requireNotNull throws unless the base is accepted by Brand.serviceBase.
     */
    private fun routeKey(base: String): Pair<String, String> {
        val url = requireNotNull(Brand.serviceBase(base))
        return url.host to url.encodedPath.trimEnd('/')
    }

    /**
     * A null remote returns the cached groups, sanitized. Revoked lists are unioned, so a later
     * merge never lifts a revocation.
     */
    fun merge(remote: ServerGroups?, cached: ServerGroups): ServerGroups {
        val old = sanitize(cached)
        val value = remote ?: return old
        val live = sanitize(value)
        return ServerGroups(
            servers = live.servers.ifEmpty { old.servers },
            serversPro = live.serversPro.ifEmpty { old.serversPro },
            serversRegular = live.serversRegular.ifEmpty { old.serversRegular },
            revokedServers = (old.revokedServers + live.revokedServers).distinct(),
            retiredShared = mergeRetired(old.servers, live.servers, old.retiredShared),
            retiredPro = mergeRetired(old.serversPro, live.serversPro, old.retiredPro),
            retiredRegular = mergeRetired(old.serversRegular, live.serversRegular, old.retiredRegular)
        )
    }

    fun isAppGateway(base: String): Boolean = false

    /**
     * For an untyped request, the primary list is servers followed by routes present in both typed
     * lists. If that is empty, it falls back to servers.
     */
    fun candidates(groups: ServerGroups, type: String): List<String> {
        val current = sanitize(groups)
        val specific = type == PRO || type == REGULAR
        val primary = when (type) {
            PRO -> current.serversPro
            REGULAR -> current.serversRegular
            else -> {
                val shared = current.serversPro.intersect(current.serversRegular.toSet())
                (
                    shared.filter { isAppGateway(it) && it.startsWith("https://") }
                        + current.servers
                        + shared
                    ).toList()
            }
        }.ifEmpty { current.servers }
        // Untyped requests block both typed retired lists as well as the shared one.
        val blockedKeys = (
            current.revokedServers +
                current.retiredShared +
                when (type) {
                    PRO -> current.retiredPro
                    REGULAR -> current.retiredRegular
                    else -> current.retiredPro + current.retiredRegular
                }
            ).map(::routeKey).toSet()
        val unblocked = { base: String -> routeKey(base) !in blockedKeys }
        val compiledWorkingRoutes = when (type) {
            PRO -> fallback.serversPro
            REGULAR -> fallback.serversRegular
            else -> fallback.serversPro.intersect(fallback.serversRegular.toSet()).toList()
        }
        val sharedProxyKeys = fallback.serversPro
            .intersect(fallback.serversRegular.toSet())
            .map(::routeKey)
            .toSet()

        // Compiled routes become backup only when no primary exists, or when every primary route
        // of a typed request is a shared proxy route.
        val backup = when {
            primary.isEmpty() -> compiledWorkingRoutes
            !specific -> emptyList()
            primary.all { routeKey(it) in sharedProxyKeys } -> {
                // Every primary route is a shared proxy route, so add the
                // compiled routes outside that shared set as a backup.
                compiledWorkingRoutes.filter { routeKey(it) !in sharedProxyKeys }
            }
            else -> emptyList()
        }
        // Primary routes are cut to MAX_PRIMARY before backup is appended. Example: 6 unblocked
        // primary and 3 backup routes give 4 primary then 3 backup, 7 in total.
        return (
            primary.filter(unblocked).distinct().take(MAX_PRIMARY) +
                backup.filter(unblocked)
            ).distinct().take(MAX_ATTEMPTS)
    }

    /**
     * Candidate order for recovering a saved stream server; the saved route
     * comes first when it is still one of the candidates.
     */
    fun recoveryCandidates(groups: ServerGroups, type: String, savedServer: String): List<String> {
        val current = sanitize(groups)
        // A saved server that cannot be parsed yields no candidates.
        val saved = safe(savedServer) ?: return emptyList()
        val specialized = type == PRO || type == REGULAR
        if (!specialized) {
            val savedWasRevoked = (current.revokedServers + current.retiredShared)
                .any { routeKey(it) == routeKey(saved) }
            val known = current.servers + current.retiredShared + fallback.servers
            val revoked = current.revokedServers + current.retiredShared
            // A saved route unknown to the shared, retired and fallback lists is returned alone,
            // unless it is revoked or retired.
            if (known.none { routeKey(it) == routeKey(saved) }) {
                return listOf(saved).filter { revoked.none { blocked -> routeKey(blocked) == routeKey(saved) } }
            }
            // The typed lists are emptied, so candidates builds from servers only.
            val fresh = candidates(
                current.copy(
                    serversPro = emptyList(),
                    serversRegular = emptyList(),
                    retiredPro = emptyList(),
                    retiredRegular = emptyList()
                ),
                type
            )
            // Only shared routes are considered for an untyped server.
            val savedCandidate = listOf(saved).filter { it in fresh }
            return (savedCandidate + fresh).distinct()
        }

        val fresh = candidates(current, type)
        val knownRoutes = fresh + when (type) {
            PRO -> current.serversPro + current.retiredPro + fallback.serversPro
            REGULAR -> current.serversRegular + current.retiredRegular + fallback.serversRegular
            else -> current.servers + current.retiredShared + fallback.servers
        }
        // A typed saved route missing from the current, retired and fallback lists of its type
        // gives an empty result rather than the fresh list.
        if (knownRoutes.none { routeKey(it) == routeKey(saved) }) return emptyList()
        // Put the saved route first when it is still a candidate.
        val savedCandidate = listOf(saved).filter { it in fresh }
        return (savedCandidate + fresh).distinct()
    }

    /** Probes the candidates in order and returns the first one the probe accepts.
     * A false result ends the search; a timeout or I/O error moves on to the next route. */
    suspend fun firstWorking(
        candidates: List<String>,
        probe: suspend (String) -> Boolean?
    ): String? = withTimeoutOrNull(TOTAL_MILLIS) {
        // Duplicates are dropped before the cap, so at most MAX_ATTEMPTS distinct routes are
        // probed.
        candidates.distinct().take(MAX_ATTEMPTS).forEach { base ->
            currentCoroutineContext().ensureActive()
            try {
                // A null result skips to the next route. It comes either from the per-route
                // timeout or from the probe itself.
                val result = withTimeoutOrNull(PER_ROUTE_MILLIS) { probe(base) } ?: return@forEach
                if (result) return@withTimeoutOrNull base
                if (result == false) return@withTimeoutOrNull null
            } catch (_: IOException) {
            }
        }
        // Reached when every candidate was skipped or threw IOException. The outer timeout also
        // yields null.
        null
    }

    /** Returns the sanitized base only when it carries a path. */
    fun pinnedStreamBase(base: String): String? {
        val safe = safe(base) ?: return null
        // A base whose path is empty or only "/" returns null.
        if (requireNotNull(Brand.serviceBase(safe)).encodedPath.trimEnd('/').isEmpty()) return null
        return safe
    }
}
