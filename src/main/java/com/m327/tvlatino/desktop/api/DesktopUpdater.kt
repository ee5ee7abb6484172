/*
 * Checks a remote JSON manifest for a newer desktop installer, then downloads, verifies and runs
 * that installer. check reads a size-capped manifest and keeps it only if installerUrl accepts it
 * and newer finds its version above CURRENT_VERSION. downloadAndLaunch applies both tests again,
 * then streams the body through withVerifiedInstaller under a shared cancellation-and-time guard.
 * The launch callback runs only after a full-length write and a matching SHA-256. The two HTTP
 * clients share settings, and the update feed URL anchors every accepted installer address.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.AppVersion
import com.m327.tvlatino.desktop.Brand
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Checks the JSON update manifest and, when an update exists, downloads that exact installer to a
 * fresh private temp directory, verifies its SHA-256, then launches it. Both bounded calls follow no
 * redirects.
 */
internal object DesktopUpdater {
    /** Desktop app version; compared against the manifest to decide whether an update exists. */
    const val CURRENT_VERSION = AppVersion.VALUE

    /**
     * 128 KiB, or 131072 bytes, caps the manifest body.
     */
    private const val MAX_MANIFEST_BYTES = 128 * 1024
    /**
     * 512 MiB, or 536870912 bytes, is the default installer cap.
     */
    private const val MAX_INSTALLER_BYTES = 512L * 1024 * 1024
    private val feed = Brand.updateFeed.toHttpUrl()
    private val http = OkHttpClient.Builder().followRedirects(false).followSslRedirects(false)
        .retryOnConnectionFailure(false).callTimeout(8, TimeUnit.SECONDS).build()
    /**
     * newBuilder keeps the no-redirect and no-retry settings and only widens the timeouts for
     * large downloads.
     */
    private val downloadHttp =
        http.newBuilder().callTimeout(5, TimeUnit.MINUTES).connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS).build()
    /**
     * Extra manifest fields are ignored so decoding only fails on missing or mistyped known
     * fields.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private fun request(url: HttpUrl) = Request.Builder().url(url).header("User-Agent", Brand.userAgent).build()

    /** Returns the manifest when a newer installer is published, else null (no update or network error). */
    suspend fun check(): DesktopRelease? =
        try {
            http.newCall(request(feed)).consume { response, active ->
                val body = response.body ?: return@consume null
                // contentLength is -1 when the length is unknown, which passes this test, so the
                // read below still enforces the cap.
                if (!response.isSuccessful || body.contentLength() > MAX_MANIFEST_BYTES) return@consume null
                // Reading one byte past the cap is the only way to tell an oversize body of
                // unknown length from one that fits exactly.
                val bytes = body.byteStream().readNBytes(MAX_MANIFEST_BYTES + 1)
                if (bytes.size > MAX_MANIFEST_BYTES || !active()) return@consume null
                val release = json.decodeFromString<DesktopRelease>(bytes.decodeToString())
                // Strictly same-origin: a compromised host must not steer the installer to another domain.
                release.takeIf { installerUrl(it) != null && newer(it.version, CURRENT_VERSION) }
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still sees it, while every other
            // failure becomes null.
            throw cause
        } catch (_: Exception) {
            null
        }

    /**
     * Downloads the release installer into an exclusive caller-private temp directory, verifies its
     * SHA-256 against the manifest, then launches it. Returns false if the download fails, the digest does
     * not match, or the download is cancelled or runs out of its time budget.
     */
    suspend fun downloadAndLaunch(release: DesktopRelease): Boolean {
        val url = installerUrl(release) ?: return false
        // A release passed in directly must also be newer, not just one returned by check.
        if (!newer(release.version, CURRENT_VERSION)) return false
        val started = System.nanoTime()
        // The 5-minute call timeout becomes 300,000,000,000 ns, an overall budget measured from
        // before the call.
        val budgetNanos = TimeUnit.MILLISECONDS.toNanos(downloadHttp.callTimeoutMillis.toLong())
        return try {
            downloadHttp.newCall(request(url)).consume { response, active ->
                val body = response.body ?: return@consume false
                // Checked before each read, so a stalled download stops once cancelled or past the
                // budget, not only at socket timeouts.
                val withinBudget = { active() && System.nanoTime() - started < budgetNanos }
                if (!response.isSuccessful || !withinBudget()) return@consume false
                withVerifiedInstaller(release, body, withinBudget) { installer ->
                    ProcessBuilder(installer.toAbsolutePath().toString()).start()
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (_: Exception) {
            false
        }
    }

    /** Streams a response into a private file, verifies SHA-256, and calls [launch] only after the digest matches. */
    internal fun withVerifiedInstaller(
        release: DesktopRelease,
        body: ResponseBody,
        active: () -> Boolean,
        maxBytes: Long = MAX_INSTALLER_BYTES,
        launch: (Path) -> Unit,
    ): Boolean {
        val declared = body.contentLength()
        // An unknown length (-1) is allowed, but a declared empty body is rejected before any
        // directory is created.
        if (declared > maxBytes || declared == 0L || !active()) return false
        val staging = Files.createTempDirectory("${Brand.installerStem}-update-")
        var completed = false
        return try {
            val destination = staging.resolve("${Brand.installerStem}-${release.version}.exe")
            // A failed check throws inside the try, so the finally block still deletes the staging
            // directory.
            check(destination.parent == staging && releaseVersion.matches(release.version))
            val digest = MessageDigest.getInstance("SHA-256")
            var written = 0L
            val stream = FileOutputStream(destination.toFile())
            // DEFAULT_BUFFER_SIZE gives both the stream and the read buffer 8192 bytes.
            BufferedOutputStream(stream, DEFAULT_BUFFER_SIZE).use { output ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (active()) {
                        val read = input.read(buffer).takeIf { it >= 0 } ?: break
                        written += read
                        // Returning here leaves both use blocks, which closes the streams, and the
                        // finally block removes the partial file.
                        if (written > maxBytes || (declared >= 0 && written > declared)) return@withVerifiedInstaller false
                        output.write(buffer, 0, read)
                        digest.update(buffer, 0, read)
                    }
                }
            }
            // && binds tighter than ||, so the length must match only when one was declared.
            if (!active() || written == 0L || declared >= 0 && written != declared) return@withVerifiedInstaller false
            // The digest is lowercase hex, and the comparison ignores case because the checksum
            // pattern accepts uppercase.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (!actual.equals(release.sha256, true) || !active()) return@withVerifiedInstaller false
            launch(destination)
            // The directory is kept only on success, so the launched installer can still read its
            // file.
            completed = true
            true
        } finally {
            if (!completed) staging.toFile().deleteRecursively()
        }
    }

    /** Compares dotted version numbers; non-numeric or missing parts count as 0. */
    private fun newer(candidate: String, current: String): Boolean {
        // For candidate "4.10" against "4.3.2", a is [4,10] and b is [4,3,2], so index 1 gives 10
        // > 3 and returns true.
        val a = candidate.split('.').map { it.toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (d != 0) return d > 0
        }
        return false
    }

    /** Derives the only accepted installer URL from the fixed manifest host and release-owned exe path. */
    internal fun installerUrl(release: DesktopRelease): HttpUrl? {
        if (!releaseVersion.matches(release.version) || !checksum.matches(release.sha256)) return null
        // Control characters, DEL and backslashes are rejected before resolve can normalise them
        // away.
        if (release.url.any { it.code <= 32 || it.code == 127 || it == '\\' }) return null
        val candidate = feed.resolve(release.url) ?: return null
        // A feed path such as /a/feed.json gives the prefix /a/, so installers must sit in the
        // manifest's directory or below it.
        val expectedPrefix = feed.encodedPath.substringBeforeLast('/') + "/"
        return candidate.takeIf {
            it.scheme == feed.scheme && it.host == feed.host && it.port == feed.port &&
                it.username.isEmpty() && it.password.isEmpty() && it.fragment == null && it.query == null &&
                it.encodedPath.startsWith(expectedPrefix) && it.encodedPath.endsWith(".exe", ignoreCase = true) &&
                it.pathSegments.none { segment -> '/' in segment || '\\' in segment || '%' in segment || ';' in segment }
        }
    }

    /**
     * Nine digits at most keeps each part under Int.MAX_VALUE, so newer never turns a valid part
     * into 0.
     */
    private val releaseVersion = Regex("""[0-9]{1,9}\.[0-9]{1,9}\.[0-9]{1,9}""")
    private val checksum = Regex("""[0-9a-fA-F]{64}""")
}
