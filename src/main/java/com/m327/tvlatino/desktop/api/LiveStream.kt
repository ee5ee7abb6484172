/*
 * One Xtream live channel (get_live_streams): its stream id, title, logo, category and EPG id.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class LiveStream(
    val num: Int? = null,
    val name: String = "",
    val stream_id: Int = 0,
    val stream_icon: String? = null,
    val epg_channel_id: String? = null,
    val category_id: String? = null,
)
