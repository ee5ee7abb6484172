/*
 * Holds the distribution's fixed brand strings and the rules for which base URLs the app accepts.
 * Every URL first goes through cleanBase, which rejects malformed text, user info, queries,
 * fragments and hosts on the local machine. foreign then excludes legacy hosts and paths.
 * serviceBase also requires the brand host or one of its subdomains, while advertisedStreamBase
 * accepts any other clean, non-foreign host.
 */
package com.m327.tvlatino.desktop

import java.io.File
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Datos de marca y distribución del reproductor Novera Stream. */
internal object Brand {
    const val isNovera = true
    const val name = "Novera Stream"
    const val host = "brand.example"
    const val website = "https://$host"
    const val configUrl = "$website/api/app-config"
    const val speedTestUrl = "$website/api/speed-test"
    val updateFeed = "$website/downloads/windows-latest.json"
    const val fallbackServer = "http://tv.$host"
    val heading = "NOVERA"
    val subheading = "STREAM"
    val userAgent = "NoveraStream-Windows/${AppVersion.VALUE}"
    val installerStem = name.replace(' ', '-')
    internal val imageCacheDir: File
        get() = File(System.getProperty("user.home"), ".novera-stream/cache/images")

    /**
     * Matches the domain itself or a subdomain, so "tv.brand.example" passes for "brand.example"
     * but "xbrand.example" does not.
     */
    private fun under(host: String, domain: String) =
        host == domain || host.endsWith(".$domain")

    /** Nombres y literales numéricos que apuntan al propio equipo. */
    private fun localLiteral(host: String): Boolean {
        if (host == "localhost" || host.endsWith(".localhost") ||
            host in setOf("0.0.0.0", "::", "::1") || host.startsWith("127.") ||
            host.matches(Regex("""::ffff:7f[0-9a-f]{2}:[0-9a-f]{1,4}""")) ||
            host.matches(Regex("""(?:0x[0-9a-f]+|[0-9]+)(?:\.(?:0x[0-9a-f]+|[0-9]+))*""")) &&
            !host.matches(Regex("""(?:0|[1-9][0-9]{0,2})(?:\.(?:0|[1-9][0-9]{0,2})){3}"""))
        ) return true
        return false
    }

    private fun cleanBase(value: String): HttpUrl? {
        val raw = value.trim()
        if (!raw.startsWith("https://", true) && !raw.startsWith("http://", true)) return null
        if (raw.any { it.code <= 0x20 || it.code == 0x7f || it == '\\' }) return null
        // Only the authority part is checked, so an '@' later in the path is still allowed.
        if (raw.substringAfter("://").substringBefore('/').contains('@')) return null
        val url = raw.toHttpUrlOrNull() ?: return null
        // Rejecting a trailing-dot host keeps "tv.brand.example." from getting past the exact host
        // comparisons.
        if (url.query != null || url.fragment != null || url.host.endsWith('.') || localLiteral(url.host)) return null
        // pathSegments are decoded, so an encoded "%2F" appears here as '/' and is rejected, and a
        // decoded '%' means the original text held "%25".
        if (url.pathSegments.any { segment ->
                segment.contains('/') ||
                    segment.contains('\\') ||
                    segment.contains('%') ||
                    segment.contains(';')
            }) return null
        return url
    }

    private fun ownsProxy(url: HttpUrl): Boolean =
        url.host in setOf("tv.legacy.example", "tv.brand.example") &&
            url.encodedPath.trimEnd('/') == "/m327app"

    private fun foreign(url: HttpUrl): Boolean {
        if (under(url.host, "legacy.example")) return true
        val first = url.pathSegments.firstOrNull { it.isNotEmpty() }
        if (first.equals("m327app", true)) return true
        return url.host in setOf("retired-one.example", "retired-two.example", "retired-three.example",
            "retired-four.example", "retired-five.example", "203.0.113.43")
    }

    internal fun serviceBase(value: String): HttpUrl? {
        val url = cleanBase(value) ?: return null
        if (foreign(url)) return null
        return url.takeIf { under(it.host, host) }
    }

    internal fun requireServiceBase(value: String): HttpUrl =
        serviceBase(value) ?: throw IllegalArgumentException("URL fuera de la distribución actual")

    /** Base limpia para streams que no pertenece a un alojamiento heredado. */
    internal fun advertisedStreamBase(value: String): HttpUrl? {
        val url = cleanBase(value) ?: return null
        return url.takeUnless { foreign(it) }
    }

    internal fun permitsServiceUrl(value: String): Boolean = serviceBase(value) != null
    internal fun serviceLabel(plan: String): String = name
    internal val uppercaseName: String
        get() = name.uppercase()
}
