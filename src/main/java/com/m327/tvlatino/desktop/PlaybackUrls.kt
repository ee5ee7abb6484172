/*
 * Builds stream URLs by joining an account's credentials with an XtreamClient playback route. The
 * session's stored route is used only when its credentials match the account in every field; any
 * mismatch yields null rather than a fallback. A missing session, missing credentials or missing
 * route falls back to the route derived from the account server. Extensions must pass a short
 * alphanumeric check before they reach the route.
 */
package com.m327.tvlatino.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.ResumeEntry

class PlaybackUrls internal constructor(
    private val c: Credentials,
    private val route: XtreamClient.PlaybackRoute,
) {
    fun live(id: Int, extension: String = "m3u8"): String =
        route.live(c.user, c.pass, id, safeExtension(extension, "m3u8"))
    fun vod(id: Int, extension: String = "mp4"): String =
        route.vod(c.user, c.pass, id, safeExtension(extension))
    fun episode(id: Int, extension: String = "mp4"): String =
        route.episode(c.user, c.pass, id, safeExtension(extension))

    fun resumeEpisode(entry: ResumeEntry): String =
        episode(entry.streamId, entry.mediaExtension ?: mediaExtension(entry.url))
}

val LocalPlaybackSession = staticCompositionLocalOf<Prefs.Session?> { null }

private val extensionPattern = Regex("[A-Za-z0-9]{1,12}")

/**
 * Any value that isn't 1 to 12 letters or digits is replaced, so "m3u8?x" or an empty value
 * becomes the fallback.
 */
private fun safeExtension(value: String, fallback: String = "mp4"): String =
    if (value.matches(extensionPattern)) value else fallback

fun mediaExtension(url: String?): String = safeExtension(
    url.orEmpty().substringBefore('?').substringBefore('#').substringAfterLast('/').substringAfterLast('.', "mp4"),
)

fun playbackUrls(account: Credentials, session: Prefs.Session?): PlaybackUrls? {
    // Credentials equal to "." or ".." produce no URLs at all.
    if (account.user in listOf(".", "..")) return null
    if (account.pass in listOf(".", "..")) return null
    // La ruta de la sesión solo vale para la misma cuenta, servidor y credenciales.
    val validated = session?.credentials?.let { sessionAccount ->
        if (sessionAccount.id != account.id || sessionAccount.server != account.server ||
            sessionAccount.user != account.user || sessionAccount.pass != account.pass ||
            sessionAccount.serviceType != account.serviceType
        ) return null
        session?.playback
    }
    val route = validated ?: XtreamClient.PlaybackRoute.fromAccountServer(account.server) ?: return null
    return PlaybackUrls(account, route)
}

@Composable
fun rememberPlaybackUrls(account: Credentials): PlaybackUrls? {
    val session = LocalPlaybackSession.current
    // Recomputed only when the account or the provided session changes.
    return remember(account, session) { playbackUrls(account, session) }
}
