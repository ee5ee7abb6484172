/*
 * Shows a live preview of the selected guide channel inside a rounded panel, with Spanish or
 * English labels picked by the es flag. Two pieces of state drive it: active says whether the
 * player is shown, and manuallySet records that the user pressed the toggle button. Both reset
 * whenever the credentials, channel id, mode or suspended flag change. An automatic-start effect,
 * the player's error callback and the button all write active, and the body reads it to choose
 * between player and label.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.LivePreviewMode
import com.m327.tvlatino.desktop.rememberPlaybackUrls
import com.m327.tvlatino.desktop.ui.LiveChannelPreview
import kotlinx.coroutines.delay

// Live preview box for the guide: draws the channel preview or a status label,
// plus a button to start or stop the preview by hand.
@Composable
internal fun LiveGuidePreview(
    c: Credentials,
    channel: LiveStream?,
    mode: LivePreviewMode,
    suspended: Boolean,
    es: Boolean,
    modifier: Modifier = Modifier,
) {
    // With no playback URLs the composable returns early and draws nothing, not even the label or
    // button.
    val playbackUrls = rememberPlaybackUrls(c) ?: return
    val channelKey = channel?.stream_id
    // Because of these remember keys, switching channels stops the preview and clears the manual
    // choice.
    var active by remember(c, channelKey, mode, suspended) { mutableStateOf(false) }
    var manuallySet by remember(c, channelKey, mode, suspended) { mutableStateOf(false) }
    // In automatic mode the preview starts after a short delay unless the user already toggled it.
    LaunchedEffect(c, channelKey, mode, suspended) {
        if (channel != null && mode == LivePreviewMode.AUTOMATIC && !suspended) {
            // A key change cancels this effect while it waits, so scrolling quickly through
            // channels never starts a player for the ones passed over.
            delay(650)
            // Checked after the wait, so a click during the 650 ms (for example at 300 ms) wins
            // over the automatic start.
            if (!manuallySet) active = true
        }
    }
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF0A0B12))) {
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // OFF mode and suspension hide the player even if active is still true.
            if (active && !suspended && channel != null && mode != LivePreviewMode.OFF) {
                // Keying on the stream id builds a fresh player for each channel instead of
                // reusing the previous one.
                key(channel.stream_id) {
                    LiveChannelPreview(
                        streamUrl = playbackUrls.live(channel.stream_id),
                        fallbackUrl = playbackUrls.live(channel.stream_id, "ts"),
                        modifier = Modifier.fillMaxSize(),
                        onError = { active = false },
                    )
                }
            } else {
                Text(
                    when {
                        // Order matters: a missing channel is reported before OFF mode, and every
                        // other case, including suspended or inactive, gets the generic label.
                        channel == null -> if (es) "Selecciona un canal" else "Select a channel"
                        mode == LivePreviewMode.OFF -> if (es) "Vista previa desactivada" else "Preview off"
                        else -> if (es) "Vista previa en vivo" else "Live preview"
                    },
                    color = Color.LightGray,
                    fontSize = 12.sp,
                )
            }
        }
        // The button shows under the same conditions as the player, apart from active.
        if (channel != null && mode != LivePreviewMode.OFF && !suspended) {
            TextButton(
                onClick = {
                    manuallySet = true
                    active = !active
                },
                modifier = Modifier.fillMaxWidth().height(34.dp),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(
                    if (active) {
                        if (es) "Detener vista previa" else "Stop preview"
                    } else {
                        if (es) "Ver vista previa" else "Start preview"
                    },
                    fontSize = 11.sp,
                )
            }
        }
    }
}
