/*
 * Shows a row of live channel previews; picking one calls onPlay with its live URL, name, id,
 * "live" and icon.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.LiveStream

@Composable
fun LazyItemScope.LiveItem(live: List<LiveStream>, onPlay: (String, String, Int, String, String?) -> Unit, urls: PlaybackUrls) {
    LivePreviewRow(live) { channel ->
        onPlay(urls.live(channel.stream_id), channel.name, channel.stream_id, "live", channel.stream_icon)
    }
}
