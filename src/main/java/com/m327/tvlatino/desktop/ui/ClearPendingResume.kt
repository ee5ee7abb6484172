/*
 * Drops a stream's saved resume point: it deletes stored progress for the kind and stream id, then
 * clears the pending resume held in state.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.progress.PlaybackEntry
import com.m327.tvlatino.desktop.progress.ProgressRepository

internal suspend fun clearPendingResume(
    progressRepo: ProgressRepository,
    progressKind: String,
    request: PlaybackRequest,
    pendingResume: MutableState<PlaybackEntry?>,
) {
    progressRepo.clear(progressKind, request.streamId)
    // This runs only after the suspending clear returns, so if clear throws, pendingResume keeps
    // its entry.
    pendingResume.value = null
}
