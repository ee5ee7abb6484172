/*
 * Applies the tools panel's draft buffer mode and cache to the running player. The draft becomes
 * the mode and cache of the next open; a paused session keeps them until it resumes, any other
 * reopens now at the current position (on demand) or at the live edge. reopenPlayback is the one
 * open routine of a player session: the first open, each reconnect and each apply go through it.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

internal fun applyOptions(
    live: Boolean,
    modeState: MutableState<VlcPlaybackMode>,
    draftModeState: MutableState<VlcPlaybackMode>,
    nextCacheState: MutableState<Int>,
    draftCacheState: MutableState<Int>,
    phaseState: MutableState<PlaybackPhase>,
    restoreTimeState: MutableState<Long>,
    currentMsState: MutableState<Long>,
    progressProbe: VlcProgressProbe,
    recovery: PlaybackRecovery,
    sessionGenerationState: MutableState<Int>,
    player: EmbeddedMediaPlayer,
    lastCountersState: MutableState<VlcCounters?>,
    stoppedForPauseState: MutableState<Boolean>,
    seekableState: MutableState<Boolean>,
    appliedModeState: MutableState<VlcPlaybackMode>,
    appliedCacheState: MutableState<Int>,
    currentSourceState: MutableState<String?>,
    retryMsState: MutableState<Long>,
) {
    modeState.value = draftModeState.value
    nextCacheState.value = draftCacheState.value
    // "Apply on resume": resuming reopens with the new options instead of unpausing.
    if (phaseState.value == PlaybackPhase.PAUSED) {
        stoppedForPauseState.value = true
        return
    }
    // A fresh budget: a new mode is a new start, not one more reconnect.
    recovery.resetBudget()
    reopenPlayback(
        live, modeState.value, nextCacheState.value, phaseState, restoreTimeState, currentMsState, progressProbe, recovery,
        sessionGenerationState, player, lastCountersState, seekableState, appliedModeState, appliedCacheState,
        currentSourceState, retryMsState,
    )
}

internal fun reopenPlayback(
    live: Boolean,
    mode: VlcPlaybackMode,
    cacheMs: Int,
    phaseState: MutableState<PlaybackPhase>,
    restoreTimeState: MutableState<Long>,
    currentMsState: MutableState<Long>,
    progressProbe: VlcProgressProbe,
    recovery: PlaybackRecovery,
    sessionGenerationState: MutableState<Int>,
    player: EmbeddedMediaPlayer,
    lastCountersState: MutableState<VlcCounters?>,
    seekableState: MutableState<Boolean>,
    appliedModeState: MutableState<VlcPlaybackMode>,
    appliedCacheState: MutableState<Int>,
    currentSourceState: MutableState<String?>,
    retryMsState: MutableState<Long>,
) {
    val source = currentSourceState.value ?: return
    // On demand seeks back to where it was once the new media plays; live restarts at the edge.
    restoreTimeState.value = if (live) 0L else currentMsState.value
    progressProbe.reset()
    recovery.begin()
    phaseState.value = recovery.phase
    // Events still arriving from the previous media carry the old generation and are ignored.
    sessionGenerationState.value += 1
    lastCountersState.value = null
    seekableState.value = false
    retryMsState.value = 0L
    appliedModeState.value = mode
    appliedCacheState.value = cacheMs.coerceIn(VlcPlaybackMode.cacheRange)
    player.media().play(source, *mode.options(cacheMs))
}
