/*
 * Function object that picks one channel in the guide state through liveTvPick, honouring the
 * enabled flag.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.LiveGuideState

internal class PickLiveStreamAction(
    private val row: LiveStream,
    private val enabled: Boolean,
    private val state: LiveGuideState,
) : () -> Unit {
    override fun invoke() = liveTvPick(enabled, state, row.stream_id)
}
