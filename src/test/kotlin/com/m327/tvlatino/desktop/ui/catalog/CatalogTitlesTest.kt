/*
 * The episode names the series details list: only what follows the SxEy code, without the
 * separators the provider puts around it.
 */
package com.m327.tvlatino.desktop.ui.catalog

import kotlin.test.Test
import kotlin.test.assertEquals

class CatalogTitlesTest {
    @Test
    fun episodeNamesDropTheShowCodeAndSeparators() {
        assertEquals("Piloto", displayEpisodeTitle("Serie S01E02 - Piloto"))
        assertEquals("Capítulo 1", displayEpisodeTitle("ES| La Casa (2021 | HD) — S01E01 — Capítulo 1"))
        assertEquals("Vecinos S01E03", displayEpisodeTitle("Vecinos S01E03"))
    }
}
