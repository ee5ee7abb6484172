/*
 * One Xtream movie (get_vod_streams). `added` is the server's epoch-seconds text; addedMs, streamId
 * and streamIcon are the spellings some rails read for the same values.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class VodStream(
    val num: Int? = null,
    val name: String = "",
    val stream_id: Int = 0,
    val stream_icon: String? = null,
    val rating: String? = null,
    val rating_5based: Double? = null,
    val added: String? = null,
    val plot: String? = null,
    val category_id: String? = null,
    val container_extension: String? = null,
) {
    val streamId: Int get() = stream_id
    val streamIcon: String? get() = stream_icon
    val addedMs: Long? get() = added?.toLongOrNull()?.times(1000)
}
