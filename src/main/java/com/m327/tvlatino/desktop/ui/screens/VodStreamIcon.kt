/*
 * Function object mapping a VOD stream to its stream_icon.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.VodStream

internal object VodStreamIcon : (VodStream) -> String? {
    override fun invoke(stream: VodStream) = stream.stream_icon
}
