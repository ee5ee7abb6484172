/*
 * Focus-properties callback that sets canFocus to false, so its element cannot take focus.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.ui.focus.FocusProperties

object GuideChannelRowFocusOffNested : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.canFocus = false
    }
}
