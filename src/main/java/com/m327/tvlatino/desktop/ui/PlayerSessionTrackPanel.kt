/*
 * Picks one of three side panels for the player: the playback tools, the audio track list or the
 * subtitle track list. The tools panel gets draft mode and cache editors and a playback action
 * built from the session's shared state, so applying a draft can reconfigure the running player.
 * Each track list first records the user's pick, then asks vlcj to switch tracks. It marks the
 * track selected only if the switch succeeds, and it closes its menu either way.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.m327.tvlatino.desktop.data.AppLanguage
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

@Composable
internal fun RowScope.PlayerSessionTrackPanel(
    audioLoading: Boolean,
    subLoading: Boolean,
    showTools: MutableState<Boolean>,
    draftMode: MutableState<VlcPlaybackMode>,
    draftCache: MutableState<Int>,
    live: Boolean,
    mode: MutableState<VlcPlaybackMode>,
    nextCache: MutableState<Int>,
    phase: MutableState<PlaybackPhase>,
    restoreTime: MutableState<Long>,
    currentMs: MutableState<Long>,
    progressProbe: VlcProgressProbe,
    recovery: PlaybackRecovery,
    sessionGeneration: MutableState<Int>,
    player: EmbeddedMediaPlayer,
    lastCounters: MutableState<VlcCounters?>,
    stoppedForPause: MutableState<Boolean>,
    seekable: MutableState<Boolean>,
    appliedMode: MutableState<VlcPlaybackMode>,
    appliedCache: MutableState<Int>,
    currentSource: MutableState<String?>,
    retryMs: MutableState<Long>,
    timerMs: MutableState<Long?>,
    sleepTimer: PlaybackSleepTimer,
    diagnostic: MutableState<PlaybackDiagnosticView?>,
    language: State<AppLanguage>,
    showAudioMenu: MutableState<Boolean>,
    audioTracks: MutableState<List<Pair<Int, String>>>,
    selectedAudio: MutableState<Int>,
    chosenAudio: MutableState<Int?>,
    subTracks: MutableState<List<Pair<Int, String>>>,
    selectedSub: MutableState<Int>,
    chosenSub: MutableState<Int?>,
    showSubMenu: MutableState<Boolean>,
) {
    when {
        // showTools wins when several flags are set, and the subtitle list is the fallback: it
        // shows whenever neither tools nor the audio menu is open, whatever showSubMenu holds.
        showTools.value -> PlaybackTools(
            draftMode.value,
            draftCache.value,
            remember { draftModeChanged(draftMode, draftCache) },
            remember { DraftCacheChanged(draftCache) },
            playbackToolsAction(
                live,
                mode,
                draftMode,
                nextCache,
                draftCache,
                phase,
                restoreTime,
                currentMs,
                progressProbe,
                recovery,
                sessionGeneration,
                player,
                lastCounters,
                stoppedForPause,
                seekable,
                appliedMode,
                appliedCache,
                currentSource,
                retryMs,
            ),
            phase.value == PlaybackPhase.PAUSED,
            timerMs.value,
            sleepTimerAction(sleepTimer, timerMs),
            diagnostic.value,
            language.value,
        )

        // The audio menu is only checked after tools, so opening tools hides an open audio menu
        // without clearing its flag.
        showAudioMenu.value -> PlaybackTrackList(
            audioTracks.value,
            selectedAudio.value,
            audioLoading,
            language.value,
            Icons.Default.Audiotrack,
            false,
            { id ->
                chosenAudio.value = id
                // setTrack reports 0 on success; a thrown error counts as failure
                if (runCatching { player.audio().setTrack(id) }.getOrDefault(-1) == 0) selectedAudio.value = id
                // The menu closes even when the switch fails: picking id 3 that VLC rejects sets
                // chosenAudio to 3 but leaves selectedAudio at its old id.
                showAudioMenu.value = false
            },
        )

        else -> PlaybackTrackList(
            subTracks.value,
            selectedSub.value,
            subLoading,
            language.value,
            Icons.Default.Subtitles,
            true,
            { id ->
                chosenSub.value = id
                // Same rule as audio: chosenSub always takes the pick, and selectedSub changes
                // only on a result of 0.
                if (runCatching { player.subpictures().setTrack(id) }.getOrDefault(-1) == 0) selectedSub.value = id
                // Only showSubMenu is reset here; the other panel flags are left as they are.
                showSubMenu.value = false
            },
        )
    }
}
