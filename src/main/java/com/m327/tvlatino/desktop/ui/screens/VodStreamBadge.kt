/*
 * Badges every VOD stream "NEW", whatever the stream holds.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.VodStream

internal object VodStreamBadge : (VodStream) -> String? {
    override fun invoke(stream: VodStream) = "NEW"
}
