/*
 * Focus-properties callback that makes the element it configures never focusable.
 */
package com.m327.tvlatino.desktop.guide

import androidx.compose.ui.focus.FocusProperties

object GuideChannelRowFocusOff : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.canFocus = false
    }
}
