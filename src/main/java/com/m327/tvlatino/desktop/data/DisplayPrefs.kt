/*
 * Keeps the DisplayPrefsBlob in display.json under Storage.appDir and publishes it as a StateFlow.
 * Each setter writes the whole blob before publishing it.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object DisplayPrefs {
    private const val FILE = "display.json"
    private val _flow = MutableStateFlow(Storage.read(FILE, DisplayPrefsBlob.serializer(), DisplayPrefsBlob()))
    val flow: StateFlow<DisplayPrefsBlob> = _flow.asStateFlow()

    fun setTimeZoneId(id: String) = change { it.copy(timeZoneId = id) }
    fun setLivePreviewMode(mode: LivePreviewMode) = change { it.copy(livePreviewMode = mode) }
    fun setAspect(aspect: PlayerAspect) = change { it.copy(aspect = aspect) }
    fun setAudioLang(code: String) = change { it.copy(preferredAudioLang = code) }
    fun setSubtitleLang(code: String) = change { it.copy(preferredSubLang = code) }

    @Synchronized
    private fun change(edit: (DisplayPrefsBlob) -> DisplayPrefsBlob) {
        val next = edit(_flow.value)
        Storage.write(FILE, DisplayPrefsBlob.serializer(), next)
        _flow.value = next
    }
}
