/*
 * The rules the Movies and Series screens show their cards by: cleaned titles, the metadata line,
 * the resume labels, and the flag of a category name.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.ResumeEntry
import kotlin.test.Test
import kotlin.test.assertEquals

class CatalogRulesTest {
    @Test
    fun titlesDropProviderTagsAndMetadataKeepsThem() {
        assertEquals("Matrix", VodStreamTitle(VodStream(name = "ES| Matrix (1999) 1080P")))
        assertEquals("Blade Runner (Director's Cut)", VodStreamTitle(VodStream(name = "Blade Runner (Director's Cut) [LAT]")))
        assertEquals("Dark", ShowsTabSeriesTitle(SeriesItem(name = "4K| Dark")))
        // A release date wins over a year in the name; rating out of 5 is doubled; a zero rating is left out.
        assertEquals(listOf("2017", "4K", "★ 8.5"), seriesMetadata(SeriesItem(name = "Dark (2015) [4K]", releaseDate = "2017-12-01", rating_5based = 4.25)))
        assertEquals(listOf("2020"), seriesMetadata(SeriesItem(name = "Serie (2020)", rating = "0")))
    }

    @Test
    fun resumeLabelsCountTheTimeLeft() {
        fun entry(position: Long, duration: Long) = ResumeEntry(1, "vod", "x", positionMs = position, durationMs = duration, updatedAt = 0)
        assertEquals("Resume · 42 min left", ResumePolicy.labelFor(entry(600_000, 3_120_000), false))
        assertEquals("Continuar · quedan 1 min", ResumePolicy.labelFor(entry(90_000, 120_000), true))
        assertEquals("Resume · 1 h 05 min left", ResumePolicy.labelFor(entry(1_000, 3_901_000), false))
        // Not started, or at or past the end: nothing to resume.
        assertEquals("From the start", ResumePolicy.labelFor(entry(0, 3_000_000), false))
        assertEquals("Desde el inicio", ResumePolicy.labelFor(entry(3_000_000, 3_000_000), true))
    }

    @Test
    fun aCountryCodeBeforeTheNameGivesItsFlag() {
        assertEquals("\uD83C\uDDF2\uD83C\uDDFD", flagForCategoryName("MX | Acción"))
        assertEquals("", flagForCategoryName("LA| Drama"))
        assertEquals("", flagForCategoryName("Drama"))
        assertEquals("", flagForCategoryName(null))
    }
}
