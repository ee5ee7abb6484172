/*
 * The rules the Live TV and Guide tabs rest on: the playback gate, arm-then-play on a channel row,
 * paging the guide within its day, and reading GuideDayLoader's day table.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.runtime.mutableStateOf
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.ui.screens.ArmOrPlayAction
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class GuideRulesTest {
    private val uno = LiveStream(name = "Uno", stream_id = 1)
    private val dos = LiveStream(name = "Dos", stream_id = 2)

    @Test
    fun gateHoldsOneRequestAndRechecksItWhenTaken() {
        val gate = GuidePlaybackGate()
        assertFalse(gate.request(1, setOf(1), playing = true))
        assertFalse(gate.request(3, setOf(1), playing = false))
        assertTrue(gate.request(1, setOf(1), playing = false))
        // While one request waits, the gate is suspended and refuses another.
        assertTrue(gate.suspended(false))
        assertFalse(gate.request(2, setOf(1, 2), playing = false))
        assertEquals(1, gate.take(setOf(1), playing = false))
        assertNull(gate.pending)
        // A request the player opened over is dropped, and the gate is free again.
        assertTrue(gate.request(1, setOf(1), playing = false))
        assertNull(gate.take(setOf(1), playing = true))
        assertFalse(gate.suspended(false))
    }

    @Test
    fun firstPressArmsAndSelectsSecondPressRequestsPlay() {
        val gate = GuidePlaybackGate()
        val state = LiveGuideState()
        val armed = mutableStateOf<Int?>(null)
        val permitted = mapOf(1 to uno, 2 to dos)
        ArmOrPlayAction(true, dos, uno, armed, gate, permitted, false, state)()
        assertEquals(2, armed.value)
        assertEquals(2, state.channelId)
        assertNull(gate.pending)
        // The selection moved away after arming: the press arms again instead of playing.
        ArmOrPlayAction(true, dos, uno, armed, gate, permitted, false, state)()
        assertNull(gate.pending)
        ArmOrPlayAction(true, dos, dos, armed, gate, permitted, false, state)()
        assertEquals(2, gate.pending)
        assertNull(armed.value)
        // A disabled tab neither arms nor plays.
        ArmOrPlayAction(false, uno, uno, armed, GuidePlaybackGate(), permitted, false, state)()
        assertNull(armed.value)
    }

    @Test
    fun pagesMoveByNinetyMinutesAndStayWithinTheDay() {
        val state = LiveGuideState()
        val armed = mutableStateOf<Pair<Int, Long>?>(1 to 0L)
        val base = 1_000_000L
        movePage(base, base, state, armed, 1)
        assertEquals(base + GuideTimeline.PAGE, state.page)
        assertEquals(base + GuideTimeline.PAGE, state.cursor)
        assertNull(armed.value)
        // Backwards with atEnd puts the cursor on the last millisecond of the earlier page.
        movePage(base, base + GuideTimeline.PAGE, state, armed, -1, atEnd = true)
        assertEquals(base, state.page)
        assertEquals(base + GuideTimeline.PAGE - 1, state.cursor)
        // The last page of the day does not move, and leaves the armed click alone.
        val last = base + GuideTimeline.DAY - GuideTimeline.PAGE
        armed.value = 2 to 5L
        movePage(base, last, state, armed, 1)
        assertEquals(base, state.page)
        assertEquals(2 to 5L, armed.value)
        assertEquals(base, GuideTimeline.page(base, base, -1))
    }

    @Test
    fun dayTableKeepsOnlyWellFormedRows() {
        val table = Json.decodeFromString<JsonElement>(
            """{"epg_listings":[
              {"title":"Tm90aWNpYXM=","start_timestamp":"1700000000","stop_timestamp":"1700001800","description":""},
              {"title":"Q2luZQ==","start":"1700001800","end":"1700001800"},
              {"title":"","start_timestamp":"1700003600","stop_timestamp":"1700007200"},
              "junk"]}""",
        )
        val rows = GuideDayLoader.parse(table)
        assertEquals(listOf("Noticias"), rows.map { it.decodedTitle() })
        assertEquals(1_700_000_000_000L to 1_700_001_800_000L, rows[0].startMs() to rows[0].stopMs())
    }
}
