/*
 * Job 10, the Series tab: a recently added series opens, lists its seasons and episodes from the
 * Xtream series-info call, an episode plays, and once part watched continue watching resumes it.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.data.ResumeStore
import java.io.File
import java.io.IOException
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.HttpUrl

/**
 * Season "2" is listed before season "1". Each season has one episode with its own id and
 * container extension. The test expects titles such as "Dark S01E01 - Secretos" to be shown as "E1
 * · Secretos".
 */
private const val EPISODES = """{"episodes":{"2":[{"id":201,"episode_num":1,"season":2,"title":"Dark S02E01 - Comienzos","container_extension":"avi"}],
    "1":[{"id":101,"episode_num":1,"season":1,"title":"Dark S01E01 - Secretos","container_extension":"mkv"}]}}"""

@OptIn(ExperimentalTestApi::class)
class SeriesTabTest {
    private val home = Files.createTempDirectory("series-home").toFile()

    @Test
    fun aSeriesListsItsEpisodesPlaysOneAndContinueWatchingResumesIt() = runComposeUiTest {
        System.setProperty("user.home", home.path)
        LanguagePrefs.set(AppLanguage.EN)
        val resume = PersonResumeStore(File(home, "resume.json"))
        ResumeStore.setActive(resume)
        // The default proxy is saved here and put back after the server closes.
        val previousProxy = ProxySelector.getDefault()
        // use closes the mock server when the block ends.
        MockWebServer().use { server ->
            server.start()
            // The brand host is reached through the local server acting as an HTTP proxy.
            ProxySelector.setDefault(object : ProxySelector() {
                // Every URI is sent to the mock server as a proxy, so requests for
                // tv.brand.example reach it.
                override fun select(uri: URI?) = listOf(server.proxyAddress)
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
            // Only the series-info call is answered (the trending call gets a 404 and shows nothing).
            var infoCall: HttpUrl? = null
            // Only requests whose action is get_series_info get the episode body. Each such
            // request records its URL in infoCall for the query check below.
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.url.queryParameter("action") != "get_series_info") MockResponse(code = 404)
                    else MockResponse(body = EPISODES).also { infoCall = request.url }
            }
            val catalog = Catalog(
                seriesCategories = listOf(Category("5", "Drama")),
                series = listOf(SeriesItem(name = "Dark", series_id = 44, category_id = "5", last_modified = "1700000000")),
            )
            val played = mutableListOf<List<Any?>>()
            setContent {
                ShowsTab(Credentials("http://tv.brand.example", "ana", "pw"), false, catalog, false, { url, title, id, type, cover -> played += listOf(url, title, id, type, cover) }, {})
            }
            // "Dark" can appear on several nodes, so the first one is clicked to open the series.
            onAllNodesWithText("Dark").onFirst().performClick()
            // Episodes load from the mock server, so the test waits for the season 1 row.
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("E1 · Secretos").fetchSemanticsNodes().isNotEmpty() }
            // The info call carries the action, the series id 44 from the catalog item, and the
            // account's username.
            assertEquals(listOf("get_series_info", "44", "ana"), listOf("action", "series_id", "username").map { infoCall?.queryParameter(it) })
            onNodeWithText("Season 2").performClick()
            onNodeWithText("E1 · Comienzos").assertExists()
            onNodeWithText("Season 1").performClick()
            onNodeWithText("E1 · Secretos").performClick()
            // The URL joins the episode id 101 with its container extension, mkv. The title is
            // "Dark · T1 E1" and the cover is null.
            assertEquals(listOf<Any?>("http://tv.brand.example/series/ana/pw/101.mkv", "Dark · T1 E1", 101, "series", null), played.single())

            // The player saved a partial watch: the episode shows the time left, and continue watching resumes it.
            runBlocking {
                // 3_000_000 minus 60_000 leaves 2_940_000 ms, which is 49 minutes, matching
                // "Resume · 49 min left".
                resume.upsert(ResumeEntry(101, "series", "Dark · T1 E1", positionMs = 60_000, durationMs = 3_000_000, updatedAt = 1, mediaExtension = "mkv"))
            }
            // Both the episode row and the continue-watching card behind the sheet show it.
            onAllNodesWithText("Resume · 49 min left").assertCountEquals(2)
            // With the details sheet closed, the continue-watching card can be clicked.
            onNodeWithText("Close").performClick()
            onNodeWithText("Dark · T1 E1").performClick()
            assertEquals("http://tv.brand.example/series/ana/pw/101.mkv", played.last()[0])
            // The resume is the second play call.
            assertEquals(2, played.size)
        }
        ProxySelector.setDefault(previousProxy)
        ResumeStore.setActive(null)
    }
}
