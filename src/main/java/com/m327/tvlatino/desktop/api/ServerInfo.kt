/*
 * The Xtream server_info block. streamBase() is the base it advertises for streams, if it names one.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfo(
    val url: String? = null,
    val port: String? = null,
    val https_port: String? = null,
    val server_protocol: String? = null,
) {
    internal fun streamBase(): String? {
        val host = url?.takeIf { it.isNotBlank() } ?: return null
        val https = server_protocol.equals("https", true)
        val p = (if (https) https_port else port)?.takeIf { it.isNotBlank() }
        return (if (https) "https://" else "http://") + host + (p?.let { ":$it" } ?: "")
    }
}
