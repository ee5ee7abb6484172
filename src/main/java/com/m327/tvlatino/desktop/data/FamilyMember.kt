/*
 * Serializable family profile holding an id, a display name and an avatar index.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.serialization.Serializable

@Serializable
data class FamilyMember(
    val id: String,
    val name: String,
    val avatar: Int = -1,
)
