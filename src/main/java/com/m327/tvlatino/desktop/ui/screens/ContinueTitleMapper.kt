/*
 * Builds the shown title for a resume entry, preferring the catalog name for movies.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle
import com.m327.tvlatino.desktop.ui.catalog.displayEpisodeTitle

private class ContinueTitleMapper(
    private val continueMovies: Map<Int, VodStream>,
) : (ResumeEntry) -> String {
    override fun invoke(entry: ResumeEntry): String =
        if (entry.kind == "vod") {
            displayCatalogTitle(continueMovies[entry.streamId]?.name ?: entry.title)
        } else {
            val show = displayCatalogTitle(entry.title.substringBefore(" — "))
            // When there is no " — ", the episode part is empty, turns null and is dropped,
            // leaving only the show. Otherwise the result joins the show, a dash and the episode.
            val ep = displayEpisodeTitle(entry.title.substringAfter(" — ", "")).ifBlank { null }
            listOfNotNull(show, ep?.let { "— $it" }).joinToString(" ")
        }
}

/** Title of each resume entry; series are named from the entry's own title. */
internal fun continueTitle(
    continueMovies: Map<Int, VodStream>,
    @Suppress("UNUSED_PARAMETER") continueSeries: Map<String, SeriesItem>,
): (ResumeEntry) -> String = ContinueTitleMapper(continueMovies)
