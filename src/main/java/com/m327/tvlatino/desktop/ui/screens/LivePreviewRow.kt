/*
 * A headed row of live channel cards (logo and name); picking one hands the channel to onPlay.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs

@Composable
internal fun LivePreviewRow(channels: List<LiveStream>, onPlay: (LiveStream) -> Unit) {
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    Column {
        SectionHeader(if (spanish) "Canales en vivo" else "Live channels")
        ChannelRail(channels, onPlay)
    }
}
