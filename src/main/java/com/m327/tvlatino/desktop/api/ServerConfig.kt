/*
 * Resolves which server accepts a user's credentials, using a server list fetched once per session
 * and mirrored to a local JSON backup. groups() fetches the remote config under a mutex, keeps it
 * in lastGroups and persists it, and falls back to the cache file when the fetch fails. servers()
 * and authenticateService() both read from groups(). authenticateService() puts the saved server
 * ahead of the routing candidates and tries them in order with a GatewayAwareProbe, all within one
 * time budget; isUnavailable() tells network failures apart from rejected credentials.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.data.Storage
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/**
 * Resolución de servidores con caché:
 *
 * - **El servicio público manda.** La config pública es la fuente de verdad y se
 *   consulta una vez por sesión.
 * - **El caché (`servers.json`) es RESPALDO**, no fuente: se reemplaza en cada sync
 *   y sirve como fallback si la config pública no responde.
 * - **El auto-logueo arranca de `savedServer`**, el servidor guardado de la sesión;
 *   el caché solo ordena los demás candidatos.
 */
object ServerConfig {

    /**
     * Unknown keys are ignored, and coerceInputValues replaces nulls or unknown enum values with
     * property defaults, so a partly unexpected config still decodes.
     */
    internal val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    /**
     * Serializes groups(), so concurrent callers never both fetch, and guards lastGroups and
     * cacheDirty.
     */
    internal val mutex = Mutex()
    /**
     * Set only from a successful remote fetch; a cache fallback is not stored here, so the next
     * call tries the remote again.
     */
    internal var lastGroups: ServerGroups? = null
    // No redirects and no silent retries: a probe must answer for exactly this URL.
    private val http = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .callTimeout(6L, TimeUnit.SECONDS)
        .build()

    private val cacheFile: File get() = File(Storage.appDir, "servers.json")
    /**
     * True while the last saveCache of lastGroups failed.
     */
    internal var cacheDirty = false

    /**
     * Groups to use for automatic routing. The public config is fetched once per session
     * and mirrored into the cache; when it cannot be reached the cache is the fallback.
     */
    private suspend fun groups(): ServerGroups? = withContext(Dispatchers.IO) {
        mutex.withLock {
            lastGroups?.let {
                // A previous write failed: retry persisting the backup.
                if (cacheDirty) cacheDirty = !saveCache(it)
                return@withLock it
            }
            val remote = fetchRemote()
            if (remote != null) {
                lastGroups = remote
                cacheDirty = !saveCache(remote)
                remote
            } else {
                // May return null, and the result is not memoized, so every call keeps retrying
                // the remote until one fetch succeeds.
                loadCache()
            }
        }
    }

    /**
     * Yields an empty list when neither the remote nor the cache produced groups.
     */
    suspend fun servers(serviceType: String = "xtream"): List<String> =
        groups()?.let { ServerRouting.candidates(it, serviceType) }.orEmpty()

    suspend fun findWorking(user: String, pass: String, serviceType: String = "xtream"): String? =
        authenticateService(user, pass, serviceType)?.server

    /** Accepted login result; `server` is account authority for every playback request. */
    class AuthenticatedService(
        val server: String,
        val response: AuthResponse,
        val approvedAliases: List<String>,
    ) {
        /** Playable authority is derived once at this trust boundary. */
        val playback: XtreamClient.PlaybackRoute =
            XtreamClient.PlaybackRoute.fromAuthenticated(server, response)
    }

    /**
     * Servidor que acepta las credenciales, como objeto COMPLETO de autenticación
     * (no solo la URL) para poder sacar la expiración. `savedServer` se prueba PRIMERO;
     * después los candidatos del servicio. Gana el primero por orden.
     */
    internal suspend fun authenticateService(
        user: String,
        pass: String,
        serviceType: String = "xtream",
        savedServer: String? = null,
        loadGroups: suspend () -> ServerGroups? = { groups() },
        probe: suspend (String, String, String) -> AuthResponse =
            { server, u, p -> XtreamClient.create(server).authenticate(u, p) }
    ): AuthenticatedService? = withTimeoutOrNull(AUTH_BUDGET) {
        val groups = loadGroups()
        // distinct keeps the first occurrence, so the saved server stays first even if routing
        // also lists it: saved "a" with candidates [b, a] gives [a, b].
        val candidates = buildList {
            savedServer?.let { add(it) }
            groups?.let { addAll(ServerRouting.candidates(it, serviceType)) }
        }.distinct()
        // Both refs are shared with the probe across the whole loop, so a gateway delegation seen
        // on one candidate affects the later ones.
        val passedGateway = AtomicBoolean()
        val accepted = AtomicReference<AuthResponse?>()
        val check = GatewayAwareProbe(passedGateway, probe, user, pass, accepted)
        // Stops at the first candidate that returns true; an IOException (unavailable server or
        // gateway delegation) counts as false and moves on to the next candidate.
        val server = candidates.firstOrNull { candidate ->
            try { check(candidate) } catch (e: IOException) { false }
        } ?: return@withTimeoutOrNull null
        // The probe stores the response before it returns true, so this is set whenever a server
        // was found.
        val response = accepted.get() ?: return@withTimeoutOrNull null
        AuthenticatedService(server, response, candidates)
    }

    /**
     * NETWORK failures are outcomes of the method, not wrong passwords. Otherwise a DNS
     * blip after restart is displayed to the user as "credentials invalid".
     */
    internal fun isUnavailable(e: Exception): Boolean {
        // Only 502, 503 and 504 count as unavailability; any other HTTP status, such as 401, is
        // treated as a rejection.
        if (e is HttpException) return e.code() in 502..504
        // InterruptedIOException also covers socket read timeouts.
        return e is UnknownHostException || e is SocketException || e is InterruptedIOException
    }

    /** Wall-clock ceiling for [authenticateService]; bounds the whole candidate loop, not each probe. */
    private const val AUTH_BUDGET = 23_000L

    /** Descarga en vivo; null ante cualquier fallo de red/parseo. No toca el caché. */
    internal suspend fun fetchRemote(): ServerGroups? = try {
        // Sent through the client above, so it fails after 6 seconds and never follows a redirect.
        val req = Request.Builder()
            .url("https://appconfig.example/api/app-config")
            .header("User-Agent", Brand.userAgent).build()
        http.newCall(req).consume(fetchRemoteResponseParser)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /**
     * Sustitución ATÓMICA del caché (escribe temporal y mueve sobre el destino): un
     * corte a medio escribir no puede dejar un JSON truncado. Devuelve si se pudo escribir.
     */
    internal fun saveCache(groups: ServerGroups): Boolean = runCatching {
        val target = cacheFile.toPath()
        // A unique temp in the SAME directory keeps the move atomic.
        val tmp = Files.createTempFile(target.parent, "servers-", ".tmp")
        try {
            Files.writeString(tmp, json.encodeToString(ServerGroups.serializer(), groups))
            Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING)
        } finally {
            // After a successful move the temp file is gone and this does nothing; after a failure
            // it removes the leftover.
            Files.deleteIfExists(tmp)
        }
    }.isSuccess

    /**
     * A missing file yields empty groups; an existing unreadable, corrupt, or
     * oversized file yields null.
     */
    internal fun loadCache(): ServerGroups? = runCatching {
        val f = cacheFile
        // Returns from loadCache itself, so a missing file gives empty groups rather than null.
        if (Files.notExists(f.toPath())) return ServerGroups()
        // A file over MAX_CONFIG throws IllegalStateException, which runCatching turns into null.
        check(f.length() <= MAX_CONFIG)
        json.decodeFromString(ServerGroups.serializer(), f.readText())
    }.getOrNull()

    /** Upper bound for the size of the cached configuration file. */
    private const val MAX_CONFIG = 256 * 1024
}
