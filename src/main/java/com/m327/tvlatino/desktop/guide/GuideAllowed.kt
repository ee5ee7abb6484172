/*
 * Holds a guide's categories, live streams and set of blocked strings.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream

data class GuideAllowed(
    val categories: List<Category>,
    val channels: List<LiveStream>,
    val blocked: Set<String>,
)
