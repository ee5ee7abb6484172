/*
 * Keeps, for each service identity, a roster of up to four family members in one JSON manifest
 * under root, and gives each member a data directory of its own. Every change goes through open,
 * which builds a default roster the first time an identity is seen. If claimLegacyFor recorded
 * this identity as the owner of the older single-profile files, open also copies those files into
 * the default member's directory, so claimLegacyFor must run first. Each change builds a whole new
 * Book, writes the manifest and only then updates memory.
 *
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
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Keeps the family profiles of each service account under [root]. */

class FamilyStore(private val root: File) {
    @Serializable private data class Book(
        val legacyScanned: Boolean = false,
        val legacyOwner: String? = null,
        val rosters: Map<String, FamilyRoster> = emptyMap()
    )

    private val manifest = root.resolve("family-profiles.json")
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Read once at construction; a missing manifest starts empty, and later reads use only this
     * in-memory copy.
     */
    private var book = if (manifest.exists()) json.decodeFromString(Book.serializer(), manifest.readText()) else Book()
    private val oldFiles = listOf("favorites.json", "resume.json", "resume.json.pending", "progress.json", "progress.json.pending")

    /** Records once which service identity owns the legacy single-profile files, if any exist. */
    @Synchronized fun claimLegacyFor(c: Credentials?) {
        if (book.legacyScanned) return
        // An owner already recorded is kept; otherwise the caller claims the legacy files only
        // when credentials are given and at least one old file exists.
        val owner = book.legacyOwner ?: if (c != null && oldFiles.any { root.resolve(it).isFile }) serviceIdentity(c) else null
        // The scanned flag is set even when no owner is found, so later calls never look again.
        commit(book.copy(legacyScanned = true, legacyOwner = owner))
    }

    @Synchronized fun open(c: Credentials): FamilyRoster {
        val identity = serviceIdentity(c)
        // Only the first call for an identity creates and saves a roster.
        book.rosters[identity]?.let { return it }
        val id = "$identity-main"
        val owner = FamilyMember(id, "Novera")
        // If this service owns the pre-existing single profile, migrate its files into the new Novera profile.
        if (book.legacyOwner == identity) for (name in oldFiles) {
            val legacy = root.resolve(name)
            val next = file(owner, name)
            // Existing target files are skipped, so a repeated migration never overwrites newer
            // data.
            if (legacy.isFile && !next.exists()) atomicText(next, legacy.readText())
        }
        val fresh = FamilyRoster(listOf(owner), owner.id, owner.id)
        save(identity, fresh)
        return fresh
    }

    @Synchronized fun select(c: Credentials, id: String): Boolean {
        val roster = open(c)
        if (roster.members.none { it.id == id }) return false
        // Nothing is written when the member is already active.
        if (roster.activeId != id) save(serviceIdentity(c), roster.copy(activeId = id))
        return true
    }

    @Synchronized fun add(c: Credentials, name: String, avatar: Int): FamilyMember? {
        val roster = open(c)
        // Names are trimmed and must be 1 to 14 characters; avatars range from -1 to 72.
        if (roster.members.size >= FAMILY_LIMIT || !valid(name, avatar)) return null
        val member = FamilyMember(UUID.randomUUID().toString(), name.trim(), avatar)
        save(serviceIdentity(c), roster.copy(members = roster.members + member))
        return member
    }

    @Synchronized fun edit(c: Credentials, id: String, name: String, avatar: Int): Boolean {
        val roster = open(c)
        if (!valid(name, avatar) || roster.members.none { it.id == id }) return false
        save(serviceIdentity(c), roster.copy(members = roster.members.map { if (it.id == id) it.copy(name = name.trim(), avatar = avatar) else it }))
        return true
    }

    @Synchronized fun remove(c: Credentials, id: String): Boolean {
        val roster = open(c)
        val member = roster.members.firstOrNull { it.id == id } ?: return false
        val left = roster.members - member
        // The last member cannot be removed.
        if (left.isEmpty()) return false
        // If the active member is removed, the first remaining member becomes active.
        save(serviceIdentity(c), roster.copy(members = left, activeId = if (roster.activeId == id) left.first().id else roster.activeId))
        // Deletes the member's whole directory, not just its favorites file.
        file(member, "favorites.json").parentFile.deleteRecursively()
        return true
    }

    fun file(member: FamilyMember, name: String): File {
        // The member id becomes a directory name, so only generated id shapes are accepted.
        require(member.id.matches(Regex("[a-f0-9-]{36}|[a-f0-9]{64}-main")))
        return root.resolve("people").resolve(member.id).resolve(name)
    }

    private fun valid(name: String, avatar: Int) = name.trim().length in 1..FAMILY_NAME_LIMIT && avatar in -1..72
    private fun save(identity: String, roster: FamilyRoster) = commit(book.copy(rosters = book.rosters + (identity to roster)))
    private fun commit(next: Book) {
        // Writing before assigning means a failed write leaves the in-memory book unchanged.
        atomicText(manifest, json.encodeToString(Book.serializer(), next))
        book = next
    }
}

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
