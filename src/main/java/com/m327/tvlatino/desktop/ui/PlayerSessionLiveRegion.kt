/*
 * Semantics block that marks a node as a polite live region, so screen readers announce changes
 * without interrupting.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

internal val PlayerSessionLiveRegion: SemanticsPropertyReceiver.() -> Unit = { liveRegion = LiveRegionMode.Polite }
