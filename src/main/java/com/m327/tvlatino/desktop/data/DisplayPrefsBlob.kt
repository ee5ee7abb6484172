/*
 * Display and playback preferences: time zone ("" = device), live preview mode, player aspect and
 * the preferred audio ("auto", "es", "en") and subtitle ("off", "es", "en") languages.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.serialization.Serializable

enum class LivePreviewMode { AUTOMATIC, MANUAL, OFF }

enum class PlayerAspect { FIT, FILL, ZOOM }

@Serializable
data class DisplayPrefsBlob(
    val timeZoneId: String = "",
    val livePreviewMode: LivePreviewMode = LivePreviewMode.AUTOMATIC,
    val aspect: PlayerAspect = PlayerAspect.FIT,
    val preferredAudioLang: String = "auto",
    val preferredSubLang: String = "off",
)
