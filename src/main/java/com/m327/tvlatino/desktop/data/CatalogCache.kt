/*
 * Keeps one JSON catalog snapshot per account and service on disk and rebuilds the per-category
 * maps when it is read back. A refresh calls begin to get a Refresh, fetches the catalog, then
 * passes that Refresh to save. save writes only while the session's catalogRevision still equals
 * the revision begin recorded. begin and clear both bump that counter, so any refresh opened
 * before them can no longer commit. Every session access goes through Prefs.withSession, and a
 * null from it counts as failure.
 */
package com.m327.tvlatino.desktop.data

import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import java.io.File
import java.nio.file.Files
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Local cache of the full catalog snapshot (categories + live + VOD + series streams), stored as an
 * atomically-written JSON file in the app dir. Writes are guarded by the session's catalog revision,
 * so a write opened for one session never lands once that session has moved on. The per-category
 * maps are recomputed from the streams on load.
 */
object CatalogCache {

    /** The recomputed catalog plus when it was last fetched (null = no fetch time recorded). */
    data class Cached(val catalog: Catalog, val fetchedAt: Long?)

    /** A write generation bound to the exact session that opened it. */
    class Refresh internal constructor(
        internal val session: Prefs.Session,
        internal val revision: Long,
    )

    /**
     * Every field has a default, so a file missing some lists still decodes, with those lists
     * empty and fetchedAt 0.
     */
    @Serializable
    private data class Snapshot(
        val liveCategories: List<Category> = emptyList(),
        val liveStreams: List<LiveStream> = emptyList(),
        val vodCategories: List<Category> = emptyList(),
        val vodStreams: List<VodStream> = emptyList(),
        val seriesCategories: List<Category> = emptyList(),
        val series: List<SeriesItem> = emptyList(),
        val fetchedAt: Long = 0L,
    )

    /**
     * Unknown keys are ignored, so extra fields in an existing file do not make load fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** One cache file per account-and-service identity — see [storageKey]. */
    private fun file(session: Prefs.Session): File {
        val credentials = session.credentials
        // The id's length comes before the id, so ids containing colons cannot collide: id "a:b"
        // gives "catalog:3:a:b:…", which no other split of the same text can produce.
        val key = storageKey(
            "catalog:${credentials.id.length}:${credentials.id}:${serviceIdentity(credentials)}"
        )
        return File(Storage.appDir, "catalogs/$key.json")
    }

    /** Opens a write generation for [session]. */
    fun begin(session: Prefs.Session): Refresh? = Prefs.withSession(session) {
        // If the revision was 4, this Refresh holds 5, and any Refresh still holding 4 is rejected
        // by save.
        session.catalogRevision += 1L
        Refresh(session, session.catalogRevision)
    }

    /** Cached catalog + its fetch time for [session], or null if never cached / unreadable. */
    fun load(session: Prefs.Session): Cached? {
        // A missing file, an I/O error or malformed JSON all end up here as null rather than an
        // exception.
        val s = runCatching { json.decodeFromString<Snapshot>(file(session).readText()) }.getOrNull()
            ?: return null
        val catalog = Catalog(
            liveCategories = s.liveCategories,
            liveStreams = s.liveStreams,
            vodCategories = s.vodCategories,
            vodStreams = s.vodStreams,
            seriesCategories = s.seriesCategories,
            series = s.series,
            vodByCategory = s.vodStreams.groupBy { it.category_id ?: "" },
            seriesByCategory = s.series.groupBy { it.category_id ?: "" },
            liveByCategory = s.liveStreams.groupBy { it.category_id ?: "" },
        )
        // A stored fetchedAt of 0, which is also the default when the key is absent, is reported
        // as no fetch time.
        val fetched = s.fetchedAt.takeIf { it > 0L }
        val cached = Cached(catalog, fetched)
        return Prefs.withSession(session) { cached }
    }

    /**
     * Persists [c] for [refresh]'s session — returns the stored fetch time on success, null if the
     * revision changed, [canCommit] declined, or the write failed.
     */
    fun save(
        refresh: Refresh,
        c: Catalog,
        canCommit: () -> Boolean = { true },
    ): Long? = runCatching {
        val session = refresh.session
        // Checking first skips serialization and disk work when the generation is already stale.
        if (Prefs.withSession(session) { session.catalogRevision == refresh.revision } != true) return null
        val snap = Snapshot(
            c.liveCategories, c.liveStreams, c.vodCategories, c.vodStreams,
            c.seriesCategories, c.series, System.currentTimeMillis(),
        )
        val target = file(session).toPath()
        Files.createDirectories(target.parent)
        // The stage file is created in the target's own directory, so the finished file sits
        // beside the target before it is swapped in.
        val stage = Files.createTempFile(target.parent, "catalog-", ".tmp")
        try {
            Files.writeString(stage, json.encodeToString(snap))
            Prefs.withSession(session) {
                // The revision is checked again here because begin or clear may have run while the
                // file was being written.
                if (session.catalogRevision == refresh.revision && canCommit()) {
                    replaceFile(stage, target)
                    snap.fetchedAt
                } else {
                    null
                }
            }
        } finally {
            // The stage file is removed whenever it still exists, including after a declined
            // commit or an exception.
            Files.deleteIfExists(stage)
        }
    }.getOrNull()

    /** Bytes taken by [session]'s cached catalog file; 0 if absent. */
    fun sizeBytes(session: Prefs.Session): Long =
        Prefs.withSession(session) { file(session).length() } ?: 0L

    /** Invalidates pending writes and deletes [session]'s cached catalog file. */
    fun clear(session: Prefs.Session): Boolean = runCatching {
        Prefs.withSession(session) {
            // Bumping the revision before deleting makes any refresh still in flight fail its
            // checks in save, so it cannot write the file back.
            session.catalogRevision += 1L
            Files.deleteIfExists(file(session).toPath())
            true
        } ?: false
    }.getOrDefault(false)
}
