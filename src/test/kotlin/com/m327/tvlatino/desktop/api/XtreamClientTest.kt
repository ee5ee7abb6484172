/*
 * Rules sign-in and playback rest on: which auth replies are accepted, the stream URLs that a
 * playback route builds, when an advertised stream base is used, and one call through XtreamClient.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.playbackUrls
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer

/**
 * These tests touch no saved files. The last test swaps the process-wide ProxySelector and puts
 * the old one back when it ends.
 */
class XtreamClientTest {
    /**
     * Builds an auth reply with only auth and status set, plus optional server info.
     */
    private fun auth(auth: Int, status: String?, info: ServerInfo? = null) =
        AuthResponse(UserInfo(auth = auth, status = status), info)

    @Test
    fun acceptsOnlyAnActiveAuthenticatedUser() {
        // Lower-case "active" is accepted, so the status check ignores case. A status of Expired
        // fails even with auth 1, auth 0 fails even when Active, and a fallthrough reply is
        // refused.
        assertTrue(auth(1, "active").acceptsCredentials())
        assertFalse(auth(1, "Expired").acceptsCredentials())
        assertFalse(auth(0, "Active").acceptsCredentials())
        assertFalse(AuthResponse(fallthrough = true).acceptsCredentials())
    }

    @Test
    fun playbackUrlsFollowTheAccountServerAndItsSession() {
        val account = Credentials("http://tv.brand.example", "ana", "p/w")
        // With no session, the URLs come from the account's own server. The password "p/w" is
        // encoded as p%2Fw so its slash does not add a path segment.
        val urls = playbackUrls(account, null)!!
        assertEquals("http://tv.brand.example/live/ana/p%2Fw/7.m3u8", urls.live(7))
        assertEquals("http://tv.brand.example/movie/ana/p%2Fw/9.mkv", urls.vod(9, "mkv"))
        // An extension of "mp4?x" ends up as ".mp4", so everything from "?" on is dropped.
        assertEquals("http://tv.brand.example/series/ana/p%2Fw/3.mp4", urls.episode(3, "mp4?x"))
        // A session of another account gives no URLs; a server outside the brand gives none either.
        val other = Prefs.Session(account.copy(pass = "other"), null)
        assertNull(playbackUrls(account, other))
        assertNull(playbackUrls(account.copy(server = "http://tv.elsewhere.example"), null))
    }

    @Test
    fun advertisedStreamBaseIsUsedOnlyWhenBrandAcceptsIt() {
        // The advertised base has host, port and protocol but no https_port.
        val cdn = ServerInfo(url = "cdn.streams.example", port = "8080", server_protocol = "http")
        val fromCdn = XtreamClient.PlaybackRoute.fromAuthenticated("http://tv.brand.example", auth(1, "Active", cdn))
        // The movie URL uses the advertised host and port instead of the account server.
        assertEquals("http://cdn.streams.example:8080/movie/u/p/5.mp4", fromCdn.vod("u", "p", 5, "mp4"))
        val https = ServerInfo(url = "cdn.streams.example", port = "80", https_port = "8443", server_protocol = "https")
        // With protocol https, https_port 8443 takes the place of port 80.
        assertEquals("https://cdn.streams.example:8443/live/u/p/1.ts",
            XtreamClient.PlaybackRoute.fromAuthenticated("http://tv.brand.example", auth(1, "Active", https)).live("u", "p", 1, "ts"))
        for (host in listOf("tv.legacy.example", "127.0.0.1", "localhost")) {
            val route = XtreamClient.PlaybackRoute.fromAuthenticated("http://tv.brand.example", auth(1, "Active", ServerInfo(url = host)))
            // For each of these advertised hosts the route keeps the account server.
            assertEquals("http://tv.brand.example/live/u/p/1.ts", route.live("u", "p", 1, "ts"))
        }
        // A server pinned to a path keeps its own base.
        val pinned = XtreamClient.PlaybackRoute.fromAuthenticated("http://tv.brand.example/xc", auth(1, "Active", cdn))
        // The account server here carries the /xc path, so the advertised base is ignored and /xc
        // stays in front of series.
        assertEquals("http://tv.brand.example/xc/series/u/p/2.mp4", pinned.episode("u", "p", 2, "mp4"))
    }

    @Test
    fun callsThePlayerApiOfTheServiceBase() = runBlocking {
        MockWebServer().use { server ->
            server.start()
            // The brand host is reached through the local server acting as an HTTP proxy, for this
            // test only (the client keeps the selector, which then hands back to the previous one).
            val previous = ProxySelector.getDefault()
            // The installed selector reads this var on every lookup. Setting it to null in finally
            // sends later lookups to the previous selector, or to NO_PROXY when there is none.
            var through: Proxy? = server.proxyAddress
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI?) = through?.let(::listOf) ?: previous?.select(uri) ?: listOf(Proxy.NO_PROXY)
                // A failed proxy connection is not reported anywhere.
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
            try {
                // The unknown "extra" key must not break decoding of the auth reply.
                server.enqueue(MockResponse(body = """{"user_info":{"auth":1,"status":"Active","max_connections":"2"},"server_info":{"url":"tv.brand.example"},"extra":1}"""))
                // The stream_id "7" is a string, and added is in seconds. The checks below show 7
                // as an Int, seconds turned into milliseconds, and the number 7.5 read as the text
                // "7.5".
                server.enqueue(MockResponse(body = """[{"stream_id":"7","name":"ES| Uno","category_id":"3","epg_channel_id":null,"added":"1700000000","rating":7.5}]"""))
                // The base URL ends in a slash, and the request path must still come out as
                // /player_api.php.
                val api = XtreamClient.create("http://tv.brand.example/")
                assertTrue(api.authenticate("ana", "pw").acceptsCredentials())
                val movie = api.vodStreams("ana", "pw", "3").single()
                assertEquals(7, movie.streamId)
                assertEquals(1_700_000_000_000L, movie.addedMs)
                assertEquals("7.5", movie.rating)
                // Requests are taken in the order they were enqueued. Because the mock server acts
                // as the proxy, the URL it records still names the brand host.
                val login = server.takeRequest().url
                assertEquals("tv.brand.example", login.host)
                assertEquals("/player_api.php", login.encodedPath)
                // The authenticate call sends the user name and password and no action.
                assertEquals(listOf("ana", "pw", null), listOf("username", "password", "action").map(login::queryParameter))
                val list = server.takeRequest().url
                assertEquals(listOf("get_vod_streams", "3"), listOf("action", "category_id").map(list::queryParameter))
            } finally {
                // The var is cleared before the previous selector is restored, so a selector still
                // held by the client no longer points at the closed mock server.
                through = null
                ProxySelector.setDefault(previous)
            }
        }
    }
}
