/*
 * Chooses the artwork for a resume entry, falling back to the entry's posterUrl.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.ResumeEntry

private class ContinueIconMapper(
    private val continueMovies: Map<Int, VodStream>,
    private val continueSeries: Map<String, SeriesItem>,
) : (ResumeEntry) -> String? {
    /**
     * Series are matched by the title before " — ", so "Show — Ep 2" looks up "Show". Missing art
     * falls back to posterUrl.
     */
    override fun invoke(entry: ResumeEntry): String? =
        (if (entry.kind == "vod") continueMovies[entry.streamId]?.stream_icon
        else continueSeries[entry.title.substringBefore(" — ")]?.cover) ?: entry.posterUrl
}

/** Artwork of each resume entry. */
internal fun continueImage(
    continueMovies: Map<Int, VodStream>,
    continueSeries: Map<String, SeriesItem>,
): (ResumeEntry) -> String? = ContinueIconMapper(continueMovies, continueSeries)
