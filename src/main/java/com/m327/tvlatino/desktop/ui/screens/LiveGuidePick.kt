/*
 * Adapts liveTvPick to an index handler, forwarding the fixed enabled flag and guide state with each
 * call.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class LiveGuidePick(
    private val enabled: Boolean, private val state: com.m327.tvlatino.desktop.guide.LiveGuideState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        liveTvPick(enabled, state, index)
    }
}
