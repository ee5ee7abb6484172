/*
 * Shows the live guide preview for the selected channel as a composable function object taking a
 * Modifier. It passes the credentials, the channel, the language flag and the negated enabled flag
 * to LiveGuidePreview.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.DisplayPrefsBlob
import com.m327.tvlatino.desktop.guide.LiveGuidePreview

// Preview pane of the live TV guide for the selected channel, using the
// preview mode from the display preferences.
internal class LiveGuidePreviewPane(
    private val c: Credentials,
    private val selected: LiveStream,
    private val enabled: Boolean,
    private val es: Boolean,
    private val prefs: State<DisplayPrefsBlob>,
) : @Composable (Modifier) -> Unit {
    /**
     * Reading prefs.value here, not in the constructor, makes this composition track the
     * preferences state, so a changed preview mode recomposes the pane.
     */
    @Composable
    override fun invoke(modifier: Modifier) = LiveGuidePreview(
        c, selected, prefs.value.livePreviewMode, !enabled, es, modifier,
    )
}
