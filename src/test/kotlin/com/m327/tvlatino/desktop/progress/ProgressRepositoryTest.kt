/*
 * ProgressRepository's rules over a DesktopProgressStore on disk: short positions are ignored,
 * nearly finished ones cleared, and a server sync keeps the newer side but drops an answer that a
 * local change overtook.
 */
package com.m327.tvlatino.desktop.progress

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class ProgressRepositoryTest {
    /**
     * Every repository in a test and any fresh DesktopProgressStore read the same progress file.
     */
    private val file = Files.createTempDirectory("progress").resolve("progress.json").toFile()

    /** Answers list with what [answer] completes to; writes are recorded nowhere. */
    private class Server(val answer: CompletableDeferred<List<PlaybackEntry>>) : ProgressApi {
        // Completes on the first list call, so a test can wait until a sync is actually waiting
        // for the server.
        val asked = CompletableDeferred<Unit>()
        override suspend fun list(user: String, pass: String): List<PlaybackEntry> {
            asked.complete(Unit)
            // The sync stays suspended here until the test completes answer.
            return answer.await()
        }
        override suspend fun put(user: String, pass: String, kind: String, streamId: Int, body: ProgressPutBody) {}
        override suspend fun delete(user: String, pass: String, kind: String, streamId: Int) {}
    }

    /**
     * A null server means the repository works with local data only. The credentials are always
     * ana and pw.
     */
    private fun repository(server: ProgressApi?) =
        ProgressRepository({ server }, DesktopProgressStore(file)) { "ana" to "pw" }

    /**
     * Every entry has a duration of 1000 s, so its time is a position out of 1000.
     */
    private fun entry(id: Int, time: Double, updatedAt: Long = 0L) =
        PlaybackEntry("movie", id, time, 1000.0, "Title $id", null, updatedAt)

    @Test
    fun saveIgnoresShortPositionsAndClearsFinishedOnes() = runBlocking {
        val repo = repository(null)
        // A position of 29 s out of 1000 is too short to keep, so nothing is cached.
        repo.save(entry(1, 29.0))
        assertNull(repo.cached("movie", 1))
        repo.save(entry(1, 300.0))
        assertEquals(300.0, repo.cached("movie", 1)?.currentTime)
        // Kept on disk for the next repository.
        assertEquals(300.0, DesktopProgressStore(file).loadAll()[entryKey("movie", 1)]?.currentTime)
        // 960 of 1000 s counts as nearly finished, and the saved 300 s entry is removed.
        repo.save(entry(1, 960.0))
        assertNull(repo.cached("movie", 1))
        repo.close()
    }

    @Test
    fun syncKeepsTheNewerSide() = runBlocking {
        val answer = CompletableDeferred<List<PlaybackEntry>>()
        val repo = repository(Server(answer))
        repo.save(entry(1, 100.0))
        val localStamp = repo.cached("movie", 1)!!.updatedAt
        // The server's copy of entry 1 is stamped one below the local one, so the local 100 s
        // stays. Entry 2 exists only on the server and is taken.
        answer.complete(listOf(entry(1, 500.0, localStamp - 1), entry(2, 200.0, 5)))
        repo.syncFromServer()
        assertEquals(100.0, repo.cached("movie", 1)?.currentTime)
        assertEquals(200.0, repo.cached("movie", 2)?.currentTime)
        repo.close()
    }

    @Test
    fun syncDropsAnAnswerThatALocalChangeOvertook() = runBlocking {
        val answer = CompletableDeferred<List<PlaybackEntry>>()
        val server = Server(answer)
        val repo = repository(server)
        // runBlocking runs on one thread, so the async sync runs until it suspends in list.
        val sync = async { repo.syncFromServer() }
        server.asked.await()
        repo.save(entry(1, 100.0))
        // Even with the highest possible stamps the whole answer is dropped, entry 3 included,
        // because a save happened while it was awaited.
        answer.complete(listOf(entry(1, 700.0, Long.MAX_VALUE), entry(3, 300.0, Long.MAX_VALUE)))
        sync.await()
        assertEquals(100.0, repo.cached("movie", 1)?.currentTime)
        assertNull(repo.cached("movie", 3))
        repo.close()
    }
}
