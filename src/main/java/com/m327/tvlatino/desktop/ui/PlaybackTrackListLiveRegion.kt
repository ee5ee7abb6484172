/*
 * A reusable semantics block that marks its node as a polite live region, so accessibility
 * services announce changes without interrupting.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/** Marks the track list as a polite live region. */
internal object PlaybackTrackListLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
