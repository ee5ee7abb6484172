/*
 * Holds one saved service login as a serializable value; only server, user and pass are required.
 */
package com.m327.tvlatino.desktop.data

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Unless given, streamBase copies server and id gets a fresh random UUID on each construction.
 */
@Serializable
data class Credentials(
    val server: String,
    val user: String,
    val pass: String,
    val streamBase: String = server,
    val id: String = UUID.randomUUID().toString(),
    val name: String = "Mi servicio",
    val serviceType: String = "xtream",
    val plan: String = "regular",
    val identityServer: String? = null,
    val separateFamilyIdentity: Boolean = false
)
