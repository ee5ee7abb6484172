/*
 * The Xtream user_info block: auth flag, account status, expiry (epoch seconds text) and connections.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val auth: Int = 0,
    val status: String? = null,
    val exp_date: String? = null,
    val is_trial: String? = null,
    val active_cons: String? = null,
    val max_connections: String? = null,
)
