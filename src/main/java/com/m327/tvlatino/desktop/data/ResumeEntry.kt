/*
 * Serializable record of one stream's saved playback position and duration, with its update time
 * and optional poster, URL and extension.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class ResumeEntry(
    val streamId: Int,
    val kind: String,
    val title: String,
    val posterUrl: String? = null,
    val url: String? = null,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val mediaExtension: String? = null,
)
