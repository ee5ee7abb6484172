/*
 * Marks a VOD stream opened by writing it into the openedMovie state given at construction.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

import com.m327.tvlatino.desktop.api.VodStream

internal class OpenVodStream(private val openedMovie: MutableState<VodStream?>) : (VodStream) -> Unit {
    override fun invoke(stream: VodStream) {
        openedMovie.value = stream
    }
}
