/*
 * Serializable family roster that holds its members plus the ids of the active and original
 * profiles.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.serialization.Serializable

/** Miembros + perfil activo + id del perfil original. */
@Serializable
data class FamilyRoster(
    val members: List<FamilyMember>,
    val activeId: String,
    val originalId: String,
) {
    /**
     * Falls back to the first member when no member matches activeId; an empty members list
     * throws.
     */
    val active: FamilyMember get() = members.firstOrNull { it.id == activeId } ?: members.first()
}
