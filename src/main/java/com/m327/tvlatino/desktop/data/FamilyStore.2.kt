/*
 * Persists text atomically and derives storage keys. atomicText writes through a sibling temp file
 * that replaceFile moves over the target. serviceIdentity builds a scope string from the
 * credentials, and storageKey hashes it into a fixed-length hex name.
 */
package com.m327.tvlatino.desktop.data

import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

// Atomic write: the text goes to a temp file next to the target, which is then moved over it.
fun atomicText(file: File, text: String) {
    val target = file.toPath().toAbsolutePath()
    Files.createDirectories(target.parent)
    // The temp file sits in the target's own directory, so the move stays on one file system.
    val tmp = Files.createTempFile(target.parent, "${file.name}-", ".tmp")
    try {
        Files.writeString(tmp, text)
        replaceFile(tmp, target)
    } finally {
        // After a successful move the temp path no longer exists, so this only removes a leftover
        // from a failed write or move.
        Files.deleteIfExists(tmp)
    }
}

// Falls back to a plain replacing move where the file system has no atomic move.
fun replaceFile(source: Path, target: Path) {
    try {
        Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    } catch (_: AtomicMoveNotSupportedException) {
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING)
    }
}

const val FAMILY_LIMIT = 4
const val FAMILY_NAME_LIMIT = 14
const val AVATAR_COUNT = 73

fun routeKey(server: String) = server.trim().trimEnd('/')

fun serviceIdentity(c: Credentials): String {
    val scope = when (c.serviceType) {
        "m327", "m327_pro" -> if (c.separateFamilyIdentity) "${c.serviceType}:profile:${c.id}" else c.serviceType
        else -> "${c.serviceType}:${routeKey(c.identityServer ?: c.server)}"
    }
    // The length prefix keeps scope and user apart even when either contains colons; scope "m327"
    // with user "al" gives "4:m327:al" before hashing.
    return storageKey("${scope.length}:$scope:${c.user.trim()}")
}

/**
 * Renders the SHA-256 digest as 64 lowercase hex characters, two per byte.
 */
fun storageKey(scope: String): String = MessageDigest.getInstance("SHA-256")
    .digest(scope.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
