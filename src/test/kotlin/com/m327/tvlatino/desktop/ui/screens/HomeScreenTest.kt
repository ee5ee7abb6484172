/*
 * Jobs 6, 11 and 12 through the pieces HomeScreen joins: the Home dashboard (header, continue
 * watching, channels that play, recent movies and series), the Favorites tab listing what was
 * starred, and search (accents ignored, two characters at least, no results, a channel plays, Esc
 * clears then closes).
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.api.WeatherClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.playbackUrls
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Tests the pieces HomeScreen joins, each composed on its own. Clicks are recorded through onPlay
 * and the opened-item states.
 */
@OptIn(ExperimentalTestApi::class)
class HomeScreenTest {
    private val account = Credentials("https://tv.brand.example", "ana", "pw")
    /**
     * These URLs build the expected play URLs in the asserts. The double-bang fails construction
     * if playbackUrls gives null for this account.
     */
    private val urls = playbackUrls(account, null)!!
    private val news = LiveStream(name = "Noticias 24", stream_id = 1)
    private val movie = VodStream(name = "Acción total", stream_id = 5, added = "1700000000")
    private val show = SeriesItem(name = "La casa", series_id = 9)
    private val catalog = Catalog(liveStreams = listOf(news), vodStreams = listOf(movie), series = listOf(show))
    /**
     * Each onPlay call is appended as a five-item list: URL, title, id, type and cover. The tests
     * read it back with removeLast or single.
     */
    private val played = mutableListOf<List<Any?>>()
    private val onPlay = { url: String, title: String, id: Int, type: String, cover: String? -> played += listOf(url, title, id, type, cover); Unit }
    /**
     * The composables write these states when a movie or series card opens its details instead of
     * playing.
     */
    private val openedMovie = mutableStateOf<VodStream?>(null)
    private val openedSeries = mutableStateOf<SeriesItem?>(null)

    @BeforeTest
    fun englishInAFreshHome() {
        // The fresh temp home and English keep labels and stored data the same on every run.
        System.setProperty("user.home", Files.createTempDirectory("home-screen").toString())
        LanguagePrefs.set(AppLanguage.EN)
    }

    @Test
    fun homeShowsHeaderContinueWatchingChannelsAndRecentTitles() = runComposeUiTest {
        // The header shows clock.time and clock.date joined by a middle dot, plus the weather
        // text.
        val clock = homeClock(1_700_000_000_000L, false, WeatherClient.Snapshot("+21°C Sunny"))
        // For the episode, 1_200_000 minus 1 leaves 1_199_999 ms. That is just under 20 minutes,
        // shown as "20 min left", since time left is rounded up. The movie has 540_000 ms left,
        // which is 9 min.
        val resume = listOf(
            ResumeEntry(streamId = 5, kind = "vod", title = "Acción total", positionMs = 60_000, durationMs = 600_000, updatedAt = 1),
            ResumeEntry(streamId = 77, kind = "series", title = "La casa — T1 E2 · Piloto", positionMs = 1, durationMs = 1_200_000, updatedAt = 2),
        )
        setContent {
            // The fixed width bounds the layout. The test tag on the LazyColumn lets the test
            // scroll it later.
            Box(Modifier.width(700.dp)) {
                LazyColumn(
                    Modifier.testTag("home"),
                    content = HomeDashboardLazyContent(
                        resume, catalog.liveStreams, catalog.vodStreams, catalog.series, TmdbItem(title = "Featured film"), clock,
                        mutableStateOf(AppLanguage.EN), mapOf(5 to movie), mapOf("La casa" to show), onPlay, urls, openedMovie, openedSeries,
                    ),
                )
            }
        }
        onNodeWithText("Featured film").assertExists()
        onNodeWithText("${clock.time} · ${clock.date}").assertExists()
        onNodeWithText("+21°C Sunny").assertExists()
        onNodeWithText("Continue watching").assertExists()
        onNodeWithText("20 min left").assertExists()
        // The episode resumes; the movie opens its details.
        onNodeWithText("La casa — Piloto").performClick()
        assertEquals(listOf<Any?>(urls.episode(77), "La casa — T1 E2 · Piloto", 77, "series", null), played.removeLast())
        // "Acción total" is on more than one node. The first one is clicked, and it opens details
        // rather than playing.
        onAllNodesWithText("Acción total")[0].performClick()
        assertEquals(movie, openedMovie.value)
        onNodeWithText("Noticias 24").performClick()
        assertEquals(listOf<Any?>(urls.live(1), "Noticias 24", 1, "live", null), played.removeLast())
        // A lazy list composes only what is near the viewport. Scrolling brings the recent-titles
        // rails into the tree before they are asserted.
        onNodeWithTag("home").performScrollToNode(hasText("Series recién agregadas"))
        onNodeWithText("Películas recién agregadas").assertExists()
        onNodeWithText("La casa").performClick()
        assertEquals(show, openedSeries.value)
    }

    @Test
    fun favoritesTabListsWhatWasStarred() = runComposeUiTest {
        // Favorites are bound to a file in the temp home. Binding null at the end detaches them so
        // later tests do not share stars.
        Favorites.bind(File(System.getProperty("user.home"), "favorites.json"))
        Favorites.toggle(FavoriteKind.LIVE, "1")
        Favorites.toggle(FavoriteKind.VOD, "5")
        setContent { FavoritesTab(catalog, false, urls, onPlay, openedMovie, openedSeries) }
        // Nothing of kind series was starred, so no series section appears.
        onNodeWithText("Series favoritas").assertDoesNotExist()
        onNodeWithText("Noticias 24").performClick()
        assertEquals(listOf<Any?>(urls.live(1), "Noticias 24", 1, "live", null), played.single())
        onNodeWithText("Acción total").performClick()
        assertEquals(movie, openedMovie.value)
        Favorites.bind(null)
    }

    @Test
    fun searchIgnoresAccentsAndNeedsTwoCharacters() = runComposeUiTest {
        val opened = mutableListOf<Any>()
        setContent {
            SearchScreen(account, onDismiss = { opened += "closed" }, onPlayChannel = { opened += it }, onPlayMovie = { opened += it }, onOpenSeries = { opened += it }, catalog = catalog)
        }
        // The search field is the only node that accepts text.
        val field = onNode(hasSetTextAction())
        // A single character is below the two-character minimum, so only the hint shows.
        field.performTextReplacement("n")
        onNodeWithText("Type at least 2 characters").assertExists()
        // "Accion" without the accent still finds "Acción total".
        field.performTextReplacement("Accion")
        // Results may appear after a delay, so the test polls for up to 5 seconds instead of
        // asserting at once.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Acción total")).fetchSemanticsNodes().isNotEmpty() }
        field.performTextReplacement("noticias")
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Noticias 24")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Noticias 24").performClick()
        // onPlayChannel receives the LiveStream itself, not a URL.
        assertEquals(listOf<Any>(news), opened)
        field.performTextReplacement("zzz")
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("No results for ‘zzz’.")).fetchSemanticsNodes().isNotEmpty() }
        // Esc clears the query first, then closes.
        field.performKeyInput { pressKey(Key.Escape) }
        onNodeWithText("Type at least 2 characters").assertExists()
        assertEquals(listOf<Any>(news), opened)
        // With the query already empty, Esc calls onDismiss.
        field.performKeyInput { pressKey(Key.Escape) }
        assertEquals(listOf<Any>(news, "closed"), opened)
    }
}
