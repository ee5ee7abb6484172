/*
 * Job 14, tracks: audio and subtitle lists are ordered Spanish, English, the rest (then by id),
 * "off" first among subtitles, and the preferred language of the settings is the one picked.
 */
package com.m327.tvlatino.desktop.ui

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class TrackOrderingTest {
    private val vlcAudio = listOf(-1 to "Disable", 3 to "Track 3 - [English]", 1 to "Français", 2 to "Pista 2 - [Español]", 4 to "Spanish")
    private val vlcSubs = listOf(5 to "English", 6 to "Castellano", -1 to "Desactivar")

    @Test
    fun languagesOrderAndPreferredPick() {
        val audio = orderedAudio(vlcAudio)
        assertEquals(listOf(2, 4, 3, 1), audio.map { it.first })
        val subs = orderedSubtitles(vlcSubs)
        assertEquals(listOf(-1, 6, 5), subs.map { it.first })
        assertEquals(3, preferredTrack(audio, "en"))
        assertEquals(2, preferredTrack(audio, "es"))
        assertEquals(6, preferredTrack(subs, "es"))
        assertNull(preferredTrack(audio, "auto"))
        assertNull(preferredTrack(subs, "off"))
        assertNull(preferredTrack(listOf(1 to "Français"), "en"))
    }
}
