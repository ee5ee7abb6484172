/*
 * One stream's saved playback position (seconds) as the progress API and the local store hold it,
 * and the key that entry maps use for it.
 */
package com.m327.tvlatino.desktop.progress

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackEntry(
    val kind: String,
    val streamId: Int,
    val currentTime: Double,
    val duration: Double,
    val title: String? = null,
    val subtitle: String? = null,
    val updatedAt: Long = 0L,
)

/** The same stream id under two kinds gives two keys: "movie:7" and "series:7". */
fun entryKey(kind: String, streamId: Int): String = "$kind:$streamId"
