/*
 * The reply of get_short_epg: the channel's next programmes.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class ShortEpgResponse(val epg_listings: List<EpgListing> = emptyList())
