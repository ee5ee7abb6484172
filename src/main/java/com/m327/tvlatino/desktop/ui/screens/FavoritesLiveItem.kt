/*
 * Turns the favorite live channels into a callable lazy-list item that shows a preview row and
 * converts a clicked channel into a playback request.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.LiveStream

class FavoritesLiveItem(
    private val live: List<LiveStream>,
    private val onPlay: (String, String, Int, String, String?) -> Unit,
    private val urls: PlaybackUrls,
) {
    /** Fila de vista previa con los primeros 30 canales favoritos. */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A click passes five values to onPlay in order: the channel's live URL built by urls from
        // stream_id, its name, its stream_id, the kind tag "live" and its possibly null icon.
        LivePreviewRow(
            channels = live.take(30),
            onPlay = { ch ->
                onPlay(urls.live(ch.stream_id), ch.name, ch.stream_id, "live", ch.stream_icon)
            },
        )
    }
}
