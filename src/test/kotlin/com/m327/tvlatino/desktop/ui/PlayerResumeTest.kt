/*
 * Job 14, resume: a movie closed half-way is offered at the next open and shows in continue
 * watching (kind "vod"); a finished one, a few seconds or a live channel leave nothing; starting
 * over drops the saved point.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.mutableStateOf
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.progress.DesktopProgressStore
import com.m327.tvlatino.desktop.progress.ProgressRepository
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class PlayerResumeTest {
    private val dir = Files.createTempDirectory("player-resume").toFile()
    /**
     * The URL ends in .mkv, and the request is for stream 7 of type movie.
     */
    private val movie = PlaybackRequest("http://tv.example/movie/u/p/7.mkv", "La película", 7, "movie", "http://img/7.jpg")

    /**
     * Without a server or credentials, this repository keeps progress only in its local file.
     */
    private fun repository() = ProgressRepository({ null }, DesktopProgressStore(dir.resolve("progress.json"))) { null }

    @Test
    fun halfWatchedMovieIsOfferedAndContinued() = runBlocking {
        val resume = PersonResumeStore(dir.resolve("resume.json"))
        // The position is 3_000_000 ms of 6_000_000, half-way. It reaches the repository as 3000
        // s.
        savePlaybackPosition(repository(), resume, movie, 3_000_000, 6_000_000)
        // The next open reads a fresh repository from the same file.
        val reopened = repository().also { it.loadLocal() }
        assertEquals(3000.0, resumeOffer(reopened, movie)?.currentTime)
        val entry = PersonResumeStore(dir.resolve("resume.json")).entries.value.single()
        // The resume store records kind vod for a movie request and keeps the position in
        // milliseconds. The extension comes from the URL.
        assertEquals("vod" to 3_000_000L, entry.kind to entry.positionMs)
        assertEquals("mkv", entry.mediaExtension)

        val pending = mutableStateOf(resumeOffer(reopened, movie))
        // Starting over clears the pending offer, the repository's saved point and the resume
        // entry.
        startOver(reopened, resume, movie, pending)
        assertNull(pending.value)
        assertNull(resumeOffer(reopened, movie))
        assertTrue(resume.entries.value.isEmpty())
    }

    @Test
    fun finishedShortAndLiveLeaveNothing() = runBlocking {
        val repository = repository()
        val resume = PersonResumeStore(dir.resolve("resume2.json"))
        val episode = movie.copy(type = "series", streamId = 8)
        savePlaybackPosition(repository, resume, episode, 1_200_000, 2_400_000)
        // 2_300_000 of 2_400_000 ms is about 96%, so this save removes the point left by the
        // previous one.
        savePlaybackPosition(repository, resume, episode, 2_300_000, 2_400_000)
        assertNull(resumeOffer(repository, episode))
        // 20 s into a 100-minute movie is too short to keep.
        savePlaybackPosition(repository, resume, movie, 20_000, 6_000_000)
        // A live channel with duration 0 leaves nothing.
        savePlaybackPosition(repository, resume, movie.copy(type = "live"), 600_000, 0)
        assertNull(resumeOffer(repository, movie))
        assertTrue(repository.entries.value.isEmpty())
        assertTrue(resume.entries.value.isEmpty())
    }
}
