/*
 * EPG times and titles: epoch-second timestamps first, else the start/stop text with its offset,
 * and titles carried in Base64 both by the short EPG and by XmltvLoader.
 */
package com.m327.tvlatino.desktop.api

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.serialization.json.Json

class EpgListingTest {
    @Test
    fun shortEpgTimesAndTitles() {
        val reply = Json { ignoreUnknownKeys = true }.decodeFromString<ShortEpgResponse>(
            """{"epg_listings":[{"title":"RsO6dGJvbCBlbiB2aXZv","description":"UmVzdW1lbg==","start":"2023-11-14 22:13:20",
               "end":"2023-11-14 23:00:00","start_timestamp":"1700000000","lang":"es"},{"title":"Hola mundo!","start":"x"}]}""",
        )
        val (first, second) = reply.epg_listings
        assertEquals(1_700_000_000_000L, first.startMs())
        // Without a timestamp the text counts, read as UTC.
        assertEquals(1_700_002_800_000L, first.stopMs())
        assertEquals("Fútbol en vivo", first.decodedTitle())
        assertEquals("Resumen", first.decodedDescription())
        assertNull(second.startMs())
        assertEquals("Hola mundo!", second.decodedTitle())
    }

    @Test
    fun xmltvProgrammesKeepTheirOffsetAndTitle() {
        val xml = """<?xml version="1.0"?><tv><programme channel="uno.es" start="20231114231320 +0100" stop="20231115000000 +0100">
            <title>Fútbol en vivo</title><desc>Resumen</desc></programme></tv>"""
        val listing = XmltvLoader.parse(xml.byteInputStream()).getValue("uno.es").single()
        assertEquals(1_700_000_000_000L, listing.startMs())
        assertEquals(1_700_002_800_000L, listing.stopMs())
        assertEquals("Fútbol en vivo", listing.decodedTitle())
        assertEquals("Resumen", listing.decodedDescription())
        // The text alone gives the same instant.
        assertEquals(1_700_000_000_000L, listing.copy(start_timestamp = null).startMs())
    }
}
