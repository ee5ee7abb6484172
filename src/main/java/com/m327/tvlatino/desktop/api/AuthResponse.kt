package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys decode as null or false.
 */
@Serializable
data class AuthResponse(
    val user_info: UserInfo? = null,
    val server_info: ServerInfo? = null,
    val fallthrough: Boolean = false,
)
