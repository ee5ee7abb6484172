/*
 * Job 7, the Live TV tab: categories and the query filter the channels, categories show counts,
 * My list holds the starred channels, parental control hides the adult category and its channels,
 * the first press selects and the second plays (never while the player is open), a row shows now
 * and next, and the preview follows the live-preview setting.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.DisplayPrefs
import com.m327.tvlatino.desktop.data.DisplayPrefsBlob
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.FavoritesBlob
import com.m327.tvlatino.desktop.data.LivePreviewMode
import com.m327.tvlatino.desktop.data.ParentalControl
import com.m327.tvlatino.desktop.ui.screens.LiveGuideItemContent
import com.m327.tvlatino.desktop.ui.screens.LiveGuidePreviewPane
import com.m327.tvlatino.desktop.ui.screens.LiveTvTab
import java.io.File
import java.nio.file.Files
import java.util.Base64
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * The class-wide opt-in is needed because runComposeUiTest, used by every test here, is an
 * experimental Compose test API.
 */
@OptIn(ExperimentalTestApi::class)
class LiveTvTabTest {
    private val home = Files.createTempDirectory("live-home").toFile()
    private val account = Credentials("http://tv.brand.example", "ana", "pw")
    /**
     * Three categories and four channels: News holds Uno, Sports holds Dos and Tres, and Adultos
     * holds Cuatro. The All count is therefore 4, the News and Adultos counts are 1 each, and the
     * Sports count is 2.
     */
    private val catalog = Catalog(
        liveCategories = listOf(Category("1", "News"), Category("2", "Sports"), Category("3", "Adultos")),
        liveStreams = listOf(
            LiveStream(name = "Uno", stream_id = 11, category_id = "1"),
            LiveStream(name = "Dos", stream_id = 12, category_id = "2"),
            LiveStream(name = "Tres", stream_id = 13, category_id = "2"),
            LiveStream(name = "Cuatro", stream_id = 14, category_id = "3"),
        ),
    )

    /**
     * Resets the global objects the tab reads, so that no test sees another's stars, parental
     * setting or preview mode.
     */
    @BeforeTest
    fun freshHome() {
        // Points user.home at the temporary home before anything is saved.
        System.setProperty("user.home", home.path)
        // A file name built from nanoTime gives each test an empty favorites file, so no star
        // carries over.
        Favorites.bind(File(home, "favorites-${System.nanoTime()}.json"))
        ParentalControl.hideAdult = false
        DisplayPrefs.setLivePreviewMode(LivePreviewMode.OFF)
    }

    @Test
    fun categoriesFilterAndCountMyListHoldsStarsAdultIsHidden() = runComposeUiTest {
        // The play callback ignores its arguments here. The fifth argument is the playing flag,
        // false in this test.
        setContent { LiveTvTab(account, catalog, false, false, false) { _, _, _, _, _ -> } }
        // Only the All count reads 4. The two nodes reading 1 are the News and Adultos counts.
        onAllNodesWithText("4").assertCountEquals(1)
        onAllNodesWithText("1").assertCountEquals(2)
        // Picking Sports leaves only Dos and Tres, so Uno from News disappears.
        onNodeWithText("Sports").performClick()
        onNodeWithText("Uno").assertDoesNotExist()
        onNodeWithText("Tres").assertExists()
        // The first star in the list is Dos's.
        onAllNodesWithContentDescription("Favorite").onFirst().performClick()
        // My list holds only the starred Dos, not Tres from the same category.
        onNodeWithText("My list").performClick()
        onNodeWithText("Dos").assertExists()
        onNodeWithText("Tres").assertDoesNotExist()
        // The flag is set before All is clicked, so the list rebuilt for All is the one checked
        // under it.
        ParentalControl.hideAdult = true
        onNodeWithText("All").performClick()
        onNodeWithText("Adultos").assertDoesNotExist()
        onNodeWithText("Cuatro").assertDoesNotExist()
        onNodeWithText("Uno").assertExists()
        // With Cuatro hidden, the All count drops from 4 to 3. The Adultos count no longer shows.
        onAllNodesWithText("3").assertCountEquals(1)
        // The query ÚN still finds Uno, so the match ignores case and accents. Dos holds no "un"
        // and is filtered out.
        onNode(hasSetTextAction()).performTextInput("ÚN")
        onNodeWithText("Uno").assertExists()
        onNodeWithText("Dos").assertDoesNotExist()
    }

    @Test
    fun firstPressSelectsSecondPlaysButNotWhilePlaying() = runComposeUiTest {
        val played = mutableListOf<String>()
        // The flag is kept in Compose state, so changing it recomposes the tab with the new
        // playing value.
        val playing = mutableStateOf(false)
        setContent { LiveTvTab(account, catalog, false, false, playing.value) { url, _, _, _, _ -> played += url } }
        // Matching on both the text and a click action picks the channel's row rather than any
        // other node showing the name.
        onNode(hasText("Tres") and hasClickAction()).performClick()
        waitForIdle()
        // A first press on a channel only selects it and plays nothing.
        assertTrue(played.isEmpty())
        onNode(hasText("Tres") and hasClickAction()).performClick()
        waitForIdle()
        // The URL is built as server/live/user/password/stream_id.m3u8, and stream 13 is Tres.
        assertEquals(listOf("http://tv.brand.example/live/ana/pw/13.m3u8"), played)
        playing.value = true
        // While the player is open, pressing Dos twice (select, then play) adds nothing to played.
        repeat(2) { onNode(hasText("Dos") and hasClickAction()).performClick() }
        waitForIdle()
        assertEquals(1, played.size)
    }

    @Test
    fun rowShowsNowAndNext() = runComposeUiTest {
        val now = 1_800_000_000_000L
        // Titles are Base64-encoded and timestamps are whole seconds in strings, so the row must
        // decode both. For example, now - 600_000 ms becomes 1_799_999_400.
        fun show(title: String, from: Long, to: Long) = EpgListing(
            title = Base64.getEncoder().encodeToString(title.toByteArray()),
            start_timestamp = "${from / 1000}", stop_timestamp = "${to / 1000}",
        )
        val row = catalog.liveStreams[0]
        // Noticias runs from 10 minutes before now to 20 minutes after it. Cine follows from +20
        // to +80 minutes.
        val epg = listOf(show("Noticias", now - 600_000, now + 1_200_000), show("Cine", now + 1_200_000, now + 4_800_000))
        // The listings are keyed by stream id 11, which is Uno, the row shown.
        val schedule = GuideSchedule(null, mapOf(11 to GuideResult(epg)), emptyMap(), false)
        setContent {
            LazyColumn {
                // The clock state is fixed at now, so the row's choice of current and next show
                // follows that value.
                val content = LiveGuideItemContent(listOf(row), schedule, false, null, true, FocusRequester(), mutableLongStateOf(now), mutableStateOf(FavoritesBlob()), LiveGuideState(), GuidePlaybackGate(), mapOf(11 to row), false, mutableStateOf(null))
                // The item content takes the item scope and the row index, here 0 for the single
                // row.
                item { content(this, 0) }
            }
        }
        onNodeWithText("Noticias").assertExists()
        // The following show is labelled with a "Next: " prefix.
        onNodeWithText("Next: Cine").assertExists()
    }

    @Test
    fun previewStartsByItselfOnlyInAutomaticMode() = runComposeUiTest {
        val prefs = mutableStateOf(DisplayPrefsBlob(livePreviewMode = LivePreviewMode.OFF))
        // With auto-advance off, time moves only when the test advances it, so the preview delay
        // can be measured.
        mainClock.autoAdvance = false
        setContent { LiveGuidePreviewPane(account, catalog.liveStreams[0], true, false, prefs)(Modifier) }
        mainClock.advanceTimeBy(1_000)
        // In OFF mode the pane shows only a label and offers no start button.
        onNodeWithText("Preview off").assertExists()
        onNodeWithText("Start preview").assertDoesNotExist()
        prefs.value = DisplayPrefsBlob(livePreviewMode = LivePreviewMode.MANUAL)
        mainClock.advanceTimeBy(1_000)
        // Manual mode shows a button, and one frame after the click the preview is running.
        onNodeWithText("Start preview").performClick()
        mainClock.advanceTimeByFrame()
        onNodeWithText("Stop preview").assertExists()
        // Automatic mode starts the preview by itself after 650 ms; each frame is checked, since a
        // machine without VLC stops it again a frame later.
        prefs.value = DisplayPrefsBlob(livePreviewMode = LivePreviewMode.AUTOMATIC)
        mainClock.advanceTimeByFrame()
        // One frame after switching to automatic, the pane shows Start preview again, so the
        // running manual preview was not kept.
        onNodeWithText("Start preview").assertExists()
        // The count starts at 16 because of the frame already advanced. Each loop adds one 16 ms
        // frame and stops at the first frame showing Stop preview, or at 1 s.
        var waited = 16L
        while (waited < 1_000 && onAllNodesWithText("Stop preview").fetchSemanticsNodes().isEmpty()) {
            mainClock.advanceTimeByFrame()
            waited += 16
        }
        // A 650 ms start is first seen on frame 41, at 656 ms, which lies inside the accepted 600
        // to 999 ms range.
        assertTrue(waited in 600..<1_000, "started after $waited ms")
    }
}
