/*
 * Builds the series "continue watching" rail, with one Rail card for each ResumeEntry. A click
 * turns the entry into a resume URL through PlaybackUrls and passes it to onPlay.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.components.Rail

/**
 * onPlay gets urls.resumeEpisode of the clicked entry and that entry's title, streamId and
 * posterUrl, with the stream type always "series".
 */
@Composable
fun LazyItemScope.ContinueSeriesRail(
    continueSeries: List<ResumeEntry>,
    spanish: Boolean,
    onPlay: (url: String, title: String, streamId: Int, streamType: String, posterUrl: String?) -> Unit,
    urls: PlaybackUrls,
) = Rail(
    title = "Seguir viendo",
    items = continueSeries,
    imageUrl = continueSeriesPoster,
    label = continueSeriesTitle,
    // The formatter depends on the UI language, so it is rebuilt when that changes.
    progress = remember(spanish) { continueSeriesFormatter(spanish) },
    key = continueSeriesKey,
    onClick = {
        onPlay(
            urls.resumeEpisode(it),
            it.title,
            it.streamId,
            "series",
            it.posterUrl,
        )
    },
)
