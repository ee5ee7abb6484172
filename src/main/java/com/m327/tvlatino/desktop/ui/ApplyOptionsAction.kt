/*
 * Bundles everything applyOptions needs into one callable that takes no arguments, so a caller can
 * apply the draft mode and cache without holding the state itself. Each invocation passes the same
 * state holders, player, probe and recovery objects the instance was built with. Because the
 * holders themselves are passed, applyOptions reads and writes their values at call time, not
 * values copied at construction. Only the live flag is a fixed value for the life of the instance.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.MutableState

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

internal class ApplyOptionsAction(
    private val live: Boolean,
    private val mode: MutableState<VlcPlaybackMode>,
    private val draftMode: MutableState<VlcPlaybackMode>,
    private val nextCache: MutableState<Int>,
    private val draftCache: MutableState<Int>,
    private val phase: MutableState<PlaybackPhase>,
    private val restoreTime: MutableState<Long>,
    private val currentMs: MutableState<Long>,
    private val progressProbe: VlcProgressProbe,
    private val recovery: PlaybackRecovery,
    private val sessionGeneration: MutableState<Int>,
    private val player: EmbeddedMediaPlayer,
    private val lastCounters: MutableState<VlcCounters?>,
    private val stoppedForPause: MutableState<Boolean>,
    private val seekable: MutableState<Boolean>,
    private val appliedMode: MutableState<VlcPlaybackMode>,
    private val appliedCache: MutableState<Int>,
    private val currentSource: MutableState<String?>,
    private val retryMs: MutableState<Long>,
) : () -> Unit {
    /**
     * Every argument is passed by name, so the order of this constructor's parameters does not
     * need to match applyOptions.
     */
    override fun invoke() {
        applyOptions(
            live = live,
            modeState = mode,
            draftModeState = draftMode,
            nextCacheState = nextCache,
            draftCacheState = draftCache,
            phaseState = phase,
            restoreTimeState = restoreTime,
            currentMsState = currentMs,
            progressProbe = progressProbe,
            recovery = recovery,
            sessionGenerationState = sessionGeneration,
            player = player,
            lastCountersState = lastCounters,
            stoppedForPauseState = stoppedForPause,
            seekableState = seekable,
            appliedModeState = appliedMode,
            appliedCacheState = appliedCache,
            currentSourceState = currentSource,
            retryMsState = retryMs,
        )
    }
}

/** Builds the tools panel's Apply action from the session's holders, in the constructor's order. */
internal val playbackToolsAction = ::ApplyOptionsAction
