/*
 * Job 8, the Guide tab: every channel shows its programme cells over a 90-minute window in the
 * chosen time zone, Earlier/Now/Later page within the day, a cell clicked once selects and clicked
 * again plays, Down moves to the next channel, and the tab's category list filters the grid.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.ui.screens.LiveTvTab
import java.nio.file.Files
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * Nothing here touches the network. The first two tests render GuideTab directly with a fixed now,
 * the UTC zone and an in-memory schedule.
 */
@OptIn(ExperimentalTestApi::class)
class GuideTabTest {
    // 2027-01-15 10:05 UTC.
    private val now = 1_800_007_500_000L
    /**
     * One minute in milliseconds; show takes its offsets in minutes.
     */
    private val minute = 60_000L
    /**
     * This formats in UTC with US text, the same zone passed to GuideTab, so the header labels can
     * be computed here and looked up.
     */
    private val hour = DateTimeFormatter.ofPattern("h:mm a", Locale.US).withZone(ZoneOffset.UTC)
    /**
     * The epg_channel_id values "a" and "b" are the keys under which xmltv holds each channel's
     * shows.
     */
    private val channels = listOf(
        LiveStream(name = "Canal A", stream_id = 21, epg_channel_id = "a"),
        LiveStream(name = "Canal B", stream_id = 22, epg_channel_id = "b"),
    )

    /**
     * The title is Base64-encoded as the guide data carries it. The from and to offsets, in
     * minutes from now, become epoch-second strings.
     */
    private fun show(title: String, from: Long, to: Long) = EpgListing(
        title = Base64.getEncoder().encodeToString(title.toByteArray()),
        start_timestamp = "${(now + from * minute) / 1000}", stop_timestamp = "${(now + to * minute) / 1000}",
    )

    /**
     * Noticias runs from -10 to 40 and Cine from 40 to 150; Futbol runs from -30 to 60 and
     * Concierto from 60 to 120. All four overlap the first window, now to now+90.
     */
    private val xmltv = mapOf(
        "a" to listOf(show("Noticias", -10, 40), show("Cine", 40, 150)),
        "b" to listOf(show("Futbol", -30, 60), show("Concierto", 60, 120)),
    )

    @Test
    fun cellsPagingAndClickTwiceToPlay() = runComposeUiTest {
        val played = mutableListOf<Int>()
        var selectedId by mutableStateOf<Int?>(null)
        // The selected channel is looked up from selectedId, and the selection callback sets
        // selectedId, so each select shows up in the next composition. The play callback records
        // stream ids.
        setContent {
            GuideTab(
                remember { LiveGuideState() }, channels, channels.firstOrNull { it.stream_id == selectedId }, rememberLazyListState(),
                GuideSchedule(GuideResult(xmltv), emptyMap(), emptyMap(), true), now, ZoneId.of("UTC"), false, true, 0,
                { selectedId = it }, { played += it.stream_id }, {},
            )
        }
        // The grid starts at now, and the header shows its three half hours in the zone given.
        onNodeWithText(hour.format(Instant.ofEpochMilli(now))).assertExists()
        onNodeWithText(hour.format(Instant.ofEpochMilli(now + 30 * minute))).assertExists()
        for (title in listOf("Noticias", "Cine", "Futbol", "Concierto")) onNode(hasText(title) and hasClickAction()).assertExists()
        // Nothing was selected beforehand, yet the tab selected the first channel, 21.
        assertEquals(21, selectedId)
        // Concierto belongs to Canal B, so the first click selects 22 and plays nothing; the
        // second click on the same cell plays 22.
        onNode(hasText("Concierto") and hasClickAction()).performClick()
        assertEquals(22, selectedId)
        assertEquals(emptyList(), played)
        onNode(hasText("Concierto") and hasClickAction()).performClick()
        assertEquals(listOf(22), played)
        // Later pages by 90 minutes; Earlier opens only after that; the day holds 16 pages.
        onNodeWithText("‹ Earlier").assertIsNotEnabled()
        onNodeWithText("Later ›").performClick()
        onNodeWithText(hour.format(Instant.ofEpochMilli(now + 90 * minute))).assertExists()
        // The window is now now+90 to now+180, and Futbol ended at +60, so its cell is gone.
        onNode(hasText("Futbol") and hasClickAction()).assertDoesNotExist()
        onNodeWithText("‹ Earlier").assertIsEnabled()
        // One click plus 14 more makes 15 moves, which reaches page 16. Sixteen pages of 90
        // minutes fill the 24-hour day, so Later turns off.
        repeat(14) { onNodeWithText("Later ›").performClick() }
        onNodeWithText("Later ›").assertIsNotEnabled()
        // Now brings the grid back to the page at now, where Earlier is off again.
        onNodeWithText("Now").performClick()
        onNodeWithText(hour.format(Instant.ofEpochMilli(now))).assertExists()
        onNodeWithText("‹ Earlier").assertIsNotEnabled()
    }

    @Test
    fun downMovesToTheNextChannel() = runComposeUiTest {
        var selectedId by mutableStateOf<Int?>(null)
        setContent {
            GuideTab(
                remember { LiveGuideState() }, channels, channels.firstOrNull { it.stream_id == selectedId }, rememberLazyListState(),
                GuideSchedule(GuideResult(xmltv), emptyMap(), emptyMap(), true), now, ZoneId.of("UTC"), false, true, 0,
                { selectedId = it }, {}, {},
            )
        }
        assertEquals(21, selectedId)
        // The key goes to whichever node holds focus; Down moves the selection from 21 to 22.
        onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        assertEquals(22, selectedId)
    }

    @Test
    fun guideTabListsCategoriesBesideTheGrid() = runComposeUiTest {
        // LiveTvTab runs with a fresh temporary user.home so nothing saved elsewhere shows up in
        // it.
        System.setProperty("user.home", Files.createTempDirectory("guide-home").toFile().path)
        // The channels get category ids by position: Canal A gets "1" (News) and Canal B gets "2"
        // (Sports).
        val catalog = Catalog(listOf(Category("1", "News"), Category("2", "Sports")), channels.mapIndexed { i, c -> c.copy(category_id = "${i + 1}") })
        setContent { LiveTvTab(Credentials("http://tv.brand.example", "ana", "pw"), catalog, true, false, false) { _, _, _, _, _ -> } }
        onNodeWithText("Later ›").assertExists()
        onNode(hasText("Canal B") and hasClickAction()).assertExists()
        // Choosing News leaves only Canal A in the grid.
        onNode(hasText("News") and hasClickAction()).performClick()
        onNode(hasText("Canal B") and hasClickAction()).assertDoesNotExist()
        onNode(hasText("Canal A") and hasClickAction()).assertExists()
    }
}
