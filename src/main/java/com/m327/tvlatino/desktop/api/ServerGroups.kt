package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

/** Server lists, grouped by tier and status. */
@Serializable
data class ServerGroups(
    val servers: List<String> = emptyList(),
    val serversPro: List<String> = emptyList(),
    val serversRegular: List<String> = emptyList(),
    val revokedServers: List<String> = emptyList(),
    val retiredShared: List<String> = emptyList(),
    val retiredPro: List<String> = emptyList(),
    val retiredRegular: List<String> = emptyList(),
)
