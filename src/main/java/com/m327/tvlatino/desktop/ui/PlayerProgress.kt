/*
 * The saved position of a movie or an episode as the player reads and writes it. The kind is
 * "vod" for a movie and "series" for an episode, the kinds the continue-watching rows read; live
 * channels save nothing. A save goes to the progress repository (which drops positions under 30 s
 * and clears finished ones) and mirrors the same rules into the member's resume store. Starting
 * over drops the saved point from both.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.mediaExtension
import com.m327.tvlatino.desktop.progress.PlaybackEntry
import com.m327.tvlatino.desktop.progress.ProgressRepository

internal fun progressKind(type: String): String = if (type == "movie") "vod" else type

/** The saved position to offer at open; none for live channels. */
internal fun resumeOffer(repository: ProgressRepository, request: PlaybackRequest): PlaybackEntry? =
    progressKind(request.type).takeIf { it != "live" }?.let { repository.cached(it, request.streamId) }

internal suspend fun savePlaybackPosition(
    repository: ProgressRepository,
    resume: PersonResumeStore,
    request: PlaybackRequest,
    positionMs: Long,
    durationMs: Long,
) {
    val kind = progressKind(request.type)
    if (kind == "live" || positionMs <= 0) return
    repository.save(PlaybackEntry(kind, request.streamId, positionMs / 1000.0, durationMs / 1000.0, request.title))
    if (durationMs > 0 && positionMs > durationMs * 0.95) {
        resume.remove(request.streamId, kind)
    } else if (positionMs >= 30_000) {
        resume.upsert(
            ResumeEntry(
                request.streamId, kind, request.title, request.cover, request.url, positionMs, durationMs,
                System.currentTimeMillis(), mediaExtension(request.url),
            ),
        )
    }
}

internal suspend fun startOver(
    repository: ProgressRepository,
    resume: PersonResumeStore,
    request: PlaybackRequest,
    pendingResume: MutableState<PlaybackEntry?>,
) {
    clearPendingResume(repository, progressKind(request.type), request, pendingResume)
    resume.remove(request.streamId, progressKind(request.type))
}
