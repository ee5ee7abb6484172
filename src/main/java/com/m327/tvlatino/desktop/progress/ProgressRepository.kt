/*
 * Keeps per-stream playback resume positions in a StateFlow map, mirrored to a local store and
 * pushed to a remote progress API. Every local change goes through update, which loads the store
 * once, applies the change under a mutex, bumps a revision counter and writes the whole map back.
 * syncFromServer reads that counter before its network call and merges the server list only if no
 * local change happened in between. Server writes from save and clear run on a private background
 * scope, which close cancels.
 */
package com.m327.tvlatino.desktop.progress

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * UI-facing playback resume state backed by a local cache (DesktopProgressStore)
 * plus a best-effort sync against the server-side progress API.
 *
 * Concurrency: loadLocal, update and syncFromServer serialize on `mutations`.
 * loadLocal checks `loaded` inside the lock, so a late loadLocal never overwrites
 * data cached after the first load. syncFromServer remembers the local mutation
 * revision before its network call and discards the server result if a local
 * mutation happened in the meantime. Local writes never wait on the API; a
 * server failure keeps the local value.
 */
class ProgressRepository(
    private val apiProvider: () -> ProgressApi?,
    private val store: DesktopProgressStore,
    private val creds: () -> Pair<String, String>?,
) {
    /**
     * SupervisorJob keeps one failed background push from cancelling the scope and the other
     * pushes in flight.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keys come from entryKey(kind, streamId), so the same stream id under two kinds gives two
     * separate entries.
     */
    private val _entries = MutableStateFlow<Map<String, PlaybackEntry>>(emptyMap())
    val entries: StateFlow<Map<String, PlaybackEntry>> = _entries
    private val mutations = Mutex()
    /** Server writes take this lock in call order, so a delete never overtakes an earlier put. */
    private val pushes = Mutex()
    /**
     * Both flags are read and written only while holding mutations.
     */
    private var loaded = false
    private var revision = 0L

    /**
     * Reads the local snapshot into memory exactly once per repository instance.
     * Idempotent — later calls are no-ops.
     */
    suspend fun loadLocal() = mutations.withLock {
        if (!loaded) {
            _entries.value = store.loadAll()
            loaded = true
        }
    }

    /**
     * Fetches the server's progress list and merges it entry-by-entry into the
     * local cache. For every stream that exists on BOTH sides, the server entry
     * wins only if its `updatedAt` is strictly newer. Streams that exist only on
     * one side are kept as-is. Server failures are ignored.
     *
     * If any local mutation (save/clear) happens while the network call is in flight,
     * the result is discarded — we never blindly overwrite fresher local data with a
     * stale server snapshot.
     */
    suspend fun syncFromServer() {
        // Called before any lock is taken because Mutex is not reentrant; calling loadLocal while
        // holding mutations would deadlock.
        loadLocal()
        val api = apiProvider() ?: return
        val (u, p) = creds() ?: return
        // Snapshot of the revision taken before the network call; the check after the call
        // compares against it.
        val before = mutations.withLock { revision }
        val server = try {
            api.list(u, p)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the catch-all below does not turn a cancelled caller
            // into a silent early return.
            throw e
        } catch (e: Exception) {
            return
        }
        mutations.withLock {
            // For example, with before = 3, a save during the call raises revision to 4, so the
            // merge is skipped and the cache stays as it is.
            if (revision != before) return@withLock
            // If the server lists the same key twice, associateBy keeps the later one.
            val remote = server.associateBy { entryKey(it.kind, it.streamId) }
            val local = _entries.value
            // Iterating the union of keys means a key missing from remote always has a local
            // value, so checkNotNull cannot fail. Local updatedAt 100 against remote 200 picks
            // remote; equal stamps keep local.
            val result = (remote.keys + local.keys).associateWith { k ->
                val cached = local[k]
                val fresh = remote[k]
                // The remote value wins only when there is no local one or it is strictly newer.
                if (fresh != null && (cached == null || cached.updatedAt < fresh.updatedAt)) fresh
                else checkNotNull(cached)
            }
            _entries.value = result
            store.saveAll(result)
        }
    }

    /** Returns the locally-cached progress entry for one stream, or null if none. Never blocks on the network. */
    fun cached(kind: String, streamId: Int): PlaybackEntry? = _entries.value[entryKey(kind, streamId)]

    /**
     * Persists the user's watch position. Three guards, in order:
     *
     *   1. Sub-30s positions are ignored entirely.
     *   2. Positions past 95% of the total duration are treated as finished
     *      and wipe the saved resume point instead.
     *   3. Everything else is written locally immediately and, in the
     *      background (fire-and-forget via `scope.launch`, never awaited),
     *      pushed to the server; failures there are ignored.
     */
    suspend fun save(entry: PlaybackEntry) {
        if (entry.currentTime < 30.0) return
        // With duration 1000, a position of 960 is past 950 and clears the entry. A duration of 0
        // or less skips this check and falls through to a normal save.
        if (entry.duration > 0 && entry.currentTime > entry.duration * 0.95) return clear(entry.kind, entry.streamId)
        // The stamp comes from the local clock and is what syncFromServer compares against the
        // server's updatedAt.
        val updated = entry.copy(updatedAt = System.currentTimeMillis())
        update { it + (entryKey(entry.kind, entry.streamId) to updated) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            pushes.withLock {
                val api = apiProvider() ?: return@launch
                val (u, p) = creds() ?: return@launch
                runCatching {
                    // Sends the caller's entry fields; the local updatedAt stamp is not part of the
                    // body.
                    api.put(u, p, entry.kind, entry.streamId, ProgressPutBody(entry.currentTime, entry.duration, entry.title, entry.subtitle))
                }
            }
        }
    }

    /**
     * Wipes an entry locally immediately and sends the delete to the server in the
     * background — also used by [save]'s 95%-completion guard. Never blocks on the
     * network, mirroring [save]'s fire-and-forget server write.
     */
    suspend fun clear(kind: String, streamId: Int) {
        update { it - entryKey(kind, streamId) }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            pushes.withLock {
                val api = apiProvider() ?: return@launch
                val (u, p) = creds() ?: return@launch
                runCatching { api.delete(u, p, kind, streamId) }
            }
        }
    }

    /**
     * The mutation lane for save/clear, run after the local load. The change is
     * applied under the lock in a NonCancellable context so the in-memory
     * snapshot and the persisted file stay in step even if the caller is cancelled.
     * Bumping [revision] makes a syncFromServer call already in flight discard
     * its result.
     */
    private suspend fun update(transform: (Map<String, PlaybackEntry>) -> Map<String, PlaybackEntry>) {
        // Runs before NonCancellable, so a cancelled caller can still stop here before anything
        // changes.
        loadLocal()
        withContext(NonCancellable) {
            mutations.withLock {
                revision++
                _entries.value = transform(_entries.value)
                store.saveAll(_entries.value)
            }
        }
    }

    /**
     * Cancels pending background server writes; local updates through update keep working because
     * they do not use the scope.
     */
    fun close() = scope.cancel()
}
