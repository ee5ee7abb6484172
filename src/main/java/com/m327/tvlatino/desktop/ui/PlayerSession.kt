/*
 * One playback of a request on a VLC surface: the video in a SwingPanel, the title and status line
 * above it, the transport below and the tools or track drawer beside it. A half-second tick reads
 * the player: the progress probe feeds PlaybackRecovery, which reconnects live streams with growing
 * delays (alternating an HLS channel and its .ts twin at each failure), the track lists are read
 * and ordered with the preferred languages picked, the sleep timer pauses, and the position of a
 * movie or episode is saved every ten seconds and on close. A saved position is offered before the
 * first open. Keys go through a global key dispatcher and the mouse through PlayerMouseListener;
 * both are removed by PlayerSessionDisposable.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.DisplayPrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.progress.PlaybackEntry
import com.m327.tvlatino.desktop.progress.ProgressRepository
import java.awt.Frame
import java.awt.KeyEventDispatcher
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.beans.PropertyChangeListener
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Timer
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.base.State as VlcPlayerState
import uk.co.caprica.vlcj.player.base.TrackDescription
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

/** (id, name) pairs of VLC's tracks; an unnamed track is "Pista N", which the list localizes. */
internal fun trackPairs(tracks: List<TrackDescription>): List<Pair<Int, String>> =
    tracks.map { it.id() to (it.description()?.takeIf(String::isNotBlank) ?: "Pista ${it.id()}") }

/** Audio tracks by language priority then id; subtitles the same with "off" (-1) first. */
internal fun orderedAudio(tracks: List<Pair<Int, String>>) =
    tracks.filter { it.first != -1 }.sortedWith(compareBy(LanguagePriorityOf, PairFirstSelector))

/**
 * Unlike orderedAudio, no entry is filtered out here, so a -1 track that VLC lists stays in the
 * list and can be picked from the drawer.
 */
internal fun orderedSubtitles(tracks: List<Pair<Int, String>>) =
    tracks.sortedWith(compareBy(PairPrioritySelector, PairFirstValueSelector))

/**
 * All session state lives in remembered MutableStates that the half-second loop, the key and mouse
 * handlers and the drawer all read and write. ApplyOptionsAction, reopenPlayback and
 * PlayerSessionTrackPanel receive these same state objects, so a change made by any of them is
 * seen by the others.
 */
@Composable
internal fun PlayerSession(
    request: PlaybackRequest,
    repository: ProgressRepository,
    resume: PersonResumeStore,
    mediaComponent: CallbackMediaPlayerComponent,
    language: State<AppLanguage>,
    onClose: () -> Unit,
) {
    val player = mediaComponent.mediaPlayer()
    // Only the request type decides this. A live session never shows a seek bar, and a pause stops
    // the player instead of pausing it.
    val live = request.type == "live"
    val prefs = DisplayPrefs.flow.collectAsState()
    val scope = rememberCoroutineScope()
    // The applied values (mode, nextCache) and the draft values start equal. Both pairs are handed
    // to ApplyOptionsAction and the track panel, while reopen() always uses mode and nextCache.
    val mode = remember { mutableStateOf(VlcPlaybackMode.NORMAL) }
    val draftMode = remember { mutableStateOf(mode.value) }
    val nextCache = remember { mutableStateOf(mode.value.defaultMs) }
    val draftCache = remember { mutableStateOf(nextCache.value) }
    // IDLE means nothing has been opened yet. togglePlay ignores it, and the loop skips reading
    // the player while it holds.
    val phase = remember { mutableStateOf(PlaybackPhase.IDLE) }
    // A non-zero value is a seek that is still pending. While it is set, the loop does not
    // overwrite currentMs with VLC's time. It is applied on the first progress and then reset to
    // 0.
    val restoreTime = remember { mutableStateOf(0L) }
    val currentMs = remember { mutableStateOf(0L) }
    val lengthMs = remember { mutableStateOf(0L) }
    val progressProbe = remember { VlcProgressProbe() }
    val recovery = remember { PlaybackRecovery(live, RecoveryMonotonicClock) }
    // An error or end event counts only if it was recorded under the current value. The tracks are
    // picked at most once for each value.
    val sessionGeneration = remember { mutableStateOf(0) }
    val lastCounters = remember { mutableStateOf<VlcCounters?>(null) }
    // True only after a live stream was stopped to pause it. Resuming then reopens the stream
    // instead of unpausing it.
    val stoppedForPause = remember { mutableStateOf(false) }
    val seekable = remember { mutableStateOf(false) }
    val appliedMode = remember { mutableStateOf(mode.value) }
    val appliedCache = remember { mutableStateOf(nextCache.value) }
    // Starts at the request URL and is flipped between it and its .ts twin when a live source
    // fails.
    val currentSource = remember { mutableStateOf<String?>(request.url) }
    val retryMs = remember { mutableStateOf(0L) }
    val sleepTimer = remember { PlaybackSleepTimer(SleepTimerMonotonicClock) }
    val timerMs = remember { mutableStateOf<Long?>(null) }
    val diagnostic = remember { mutableStateOf<PlaybackDiagnosticView?>(null) }
    val showTools = remember { mutableStateOf(false) }
    val showAudioMenu = remember { mutableStateOf(false) }
    val showSubMenu = remember { mutableStateOf(false) }
    val menuFocused = remember { mutableStateOf(false) }
    val audioTracks = remember { mutableStateOf(emptyList<Pair<Int, String>>()) }
    val subTracks = remember { mutableStateOf(emptyList<Pair<Int, String>>()) }
    // selected* mirror what VLC reports. chosen* hold the user's own pick, which overrides the
    // language preferences on each newly opened media.
    val selectedAudio = remember { mutableStateOf(-1) }
    val selectedSub = remember { mutableStateOf(-1) }
    val chosenAudio = remember { mutableStateOf<Int?>(null) }
    val chosenSub = remember { mutableStateOf<Int?>(null) }
    val muted = remember { mutableStateOf(false) }
    // Kept within 0..150 by setVolume.
    val volume = remember { mutableStateOf(100) }
    val fullscreenFrame = remember { mutableStateOf<Frame?>(null) }
    // Read once, at first composition. While it is non-null, nothing is opened and togglePlay does
    // nothing, until the prompt resolves it.
    val pendingResume = remember { mutableStateOf(resumeOffer(repository, request)) }
    // The generation whose media reported an error or an end, written on VLC's event thread.
    val failedGeneration = remember { AtomicInteger(-1) }
    // Remembered once and given the state objects themselves, so later calls see the current
    // values.
    val apply = remember {
        ApplyOptionsAction(
            live, mode, draftMode, nextCache, draftCache, phase, restoreTime, currentMs, progressProbe, recovery,
            sessionGeneration, player, lastCounters, stoppedForPause, seekable, appliedMode, appliedCache, currentSource, retryMs,
        )
    }
    val resetMenus = remember { ResetMenusAction(showTools, showAudioMenu, showSubMenu) }

    // Reopens with the applied mode and cache as they stand at the moment of the call, not with
    // the drafts.
    fun reopen() = reopenPlayback(
        live, mode.value, nextCache.value, phase, restoreTime, currentMs, progressProbe, recovery, sessionGeneration,
        player, lastCounters, seekable, appliedMode, appliedCache, currentSource, retryMs,
    )
    // A failing save is swallowed, so closing the player and the ticking loop carry on regardless.
    suspend fun saveProgress() {
        runCatching { savePlaybackPosition(repository, resume, request, currentMs.value, lengthMs.value) }
    }
    // The save finishes before onClose runs, so the position is written before the session leaves
    // the screen.
    fun close() {
        scope.launch {
            saveProgress()
            onClose()
        }
    }
    // Both guards match canPlay on the transport: no toggling while the resume prompt is up or
    // before the first open.
    fun togglePlay() {
        if (pendingResume.value != null || phase.value == PlaybackPhase.IDLE) return
        when (phase.value) {
            PlaybackPhase.PAUSED -> if (stoppedForPause.value) {
                stoppedForPause.value = false
                reopen()
            } else {
                player.controls().setPause(false)
                // The phase is always taken from recovery after it is told about the change, never
                // set directly here.
                recovery.begin()
                phase.value = recovery.phase
            }
            PlaybackPhase.ENDED, PlaybackPhase.EXHAUSTED -> {
                // A movie or episode that played to its end (VLC stops, no error) starts again from the beginning.
                if (player.status().state() != VlcPlayerState.ERROR) currentMs.value = 0L
                recovery.resetBudget()
                reopen()
            }
            else -> {
                // A live stream is stopped rather than paused, so resuming starts at the live edge.
                if (live) player.controls().stop() else player.controls().setPause(true)
                // Only a live pause needs reopen() later; a paused movie is unpaused with
                // setPause(false).
                stoppedForPause.value = live
                recovery.pause()
                phase.value = recovery.phase
                // For a live stream savePlaybackPosition returns at once, so this only writes for
                // movies and episodes.
                scope.launch { saveProgress() }
            }
        }
    }
    fun setVolume(value: Int) {
        // For example, 148 + 5 gives 150 and 3 - 5 gives 0.
        volume.value = value.coerceIn(0, 150)
        player.audio().setVolume(volume.value)
    }
    fun toggleMute() {
        muted.value = !muted.value
        player.audio().setMute(muted.value)
    }
    fun skip(deltaMs: Long) {
        if (!seekable.value) return
        player.controls().skipTime(deltaMs)
        // The shown position moves at once, without waiting for the next tick. With no known
        // length the upper bound is Long.MAX_VALUE. For example, 5 000 ms minus 10 000 gives 0.
        currentMs.value = (currentMs.value + deltaMs).coerceIn(0, lengthMs.value.takeIf { it > 0 } ?: Long.MAX_VALUE)
    }
    // The remembered frame is the only marker of full screen: null means enter, anything else
    // means leave.
    fun toggleFullscreen() = setFullscreen(mediaComponent, fullscreenFrame, fullscreenFrame.value == null)

    // Wrapped in rememberUpdatedState so that the dispatcher and the click timer, both created
    // once, always call the latest lambda. It returns true when it handled the key; AWT treats a
    // true from a KeyEventDispatcher as the key being consumed.
    val input = rememberUpdatedState { code: Int ->
        when (code) {
            KeyEvent.VK_SPACE, KeyEvent.VK_K -> togglePlay()
            KeyEvent.VK_F -> toggleFullscreen()
            KeyEvent.VK_M -> toggleMute()
            KeyEvent.VK_UP -> setVolume(volume.value + 5)
            KeyEvent.VK_DOWN -> setVolume(volume.value - 5)
            KeyEvent.VK_LEFT -> skip(-10_000L)
            KeyEvent.VK_RIGHT -> skip(10_000L)
            // Esc closes an open menu first, then leaves full screen, then closes the player.
            KeyEvent.VK_ESCAPE -> when {
                showTools.value || showAudioMenu.value || showSubMenu.value -> resetMenus()
                fullscreenFrame.value != null -> setFullscreen(mediaComponent, fullscreenFrame, false)
                else -> close()
            }
            else -> return@rememberUpdatedState false
        }
        true
    }
    // Each wheel notch changes the volume by 5, against the rotation's sign. For example, a
    // rotation of 2 lowers the volume by 10.
    val mouseVolume = rememberUpdatedState { rotation: Int -> setVolume(volume.value - rotation * 5) }

    // Keyed on the component, so the listeners are added once for each surface. The returned
    // PlayerSessionDisposable removes the same objects that are added here.
    DisposableEffect(mediaComponent) {
        // A single click waits this long for a second one before it toggles playback.
        val click = Timer(300) { input.value(KeyEvent.VK_SPACE) }.apply { isRepeats = false }
        val focus = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        // Switching windows drops a pending single click, so a click that focuses the window does not pause.
        val focusChange = PropertyChangeListener { click.stop() }
        // Keys reach the open drawer's buttons while it holds focus, except Esc.
        val dispatcher = KeyEventDispatcher { event ->
            event.id == KeyEvent.KEY_PRESSED && (event.keyCode == KeyEvent.VK_ESCAPE || !menuFocused.value) &&
                input.value(event.keyCode)
        }
        val surface = mediaComponent.videoSurfaceComponent()
        val mouse = PlayerMouseListener(click, input, mouseVolume)
        focus.addPropertyChangeListener("focusedWindow", focusChange)
        focus.addKeyEventDispatcher(dispatcher)
        surface.addMouseListener(mouse)
        surface.addMouseWheelListener(mouse)
        // Holds every listener added above so that disposal can take each one off.
        PlayerSessionDisposable(click, focus, focusChange, dispatcher, surface, mouse)
    }
    // Keyed on Unit, so it is disposed only when PlayerSession leaves the composition.
    DisposableEffect(Unit) { PlayerSessionDisposable(sleepTimer, mediaComponent, fullscreenFrame) }
    // These callbacks run on VLC's event thread and only record the current generation in the
    // atomic. An error and a normal end are recorded the same way. togglePlay later tells them
    // apart by VLC's ERROR state.
    DisposableEffect(player) {
        val events = object : MediaPlayerEventAdapter() {
            override fun error(mediaPlayer: MediaPlayer) = failedGeneration.set(sessionGeneration.value)
            override fun finished(mediaPlayer: MediaPlayer) = failedGeneration.set(sessionGeneration.value)
        }
        player.events().addMediaPlayerEventListener(events)
        // Removal is wrapped in runCatching so that a failure during teardown does not escape
        // onDispose.
        onDispose { runCatching { player.events().removeMediaPlayerEventListener(events) } }
    }
    // Keyed on the aspect, so changing the setting swaps the painter while the session is open.
    LaunchedEffect(prefs.value.aspect) { mediaComponent.setImagePainter(aspectPainter(prefs.value.aspect)) }
    LaunchedEffect(Unit) {
        // When a resume offer is pending, ResumePrompt calls apply instead, once the user answers.
        if (pendingResume.value == null) apply()
        // Starting at -1 makes the first progress of the first media count as new.
        var tracksGeneration = -1
        var ticks = 0
        while (isActive) {
            // With 500 ms ticks, ticks % 4 fires every 2 s and ticks % 20 every 10 s.
            delay(500)
            ticks++
            if (sleepTimer.takeExpiry() && phase.value != PlaybackPhase.PAUSED) togglePlay()
            // Updated before the IDLE check, so the countdown refreshes even before anything
            // opens.
            timerMs.value = sleepTimer.remainingMs()
            if (phase.value == PlaybackPhase.IDLE) continue
            val status = player.status()
            // Statistics are optional: any failure or missing info leaves the counters null.
            val stats = runCatching { player.media().info()?.statistics() }.getOrNull()
            val size = player.video().videoDimension()
            lastCounters.value = VlcCounters(size?.width, size?.height, stats?.picturesDisplayed(), stats?.picturesLost())
            // While paused, nothing is fed to the probe or to recovery, so a paused player is not
            // judged as stalled. The diagnostic is still rebuilt.
            if (phase.value != PlaybackPhase.PAUSED) {
                val before = phase.value
                val time = status.time()
                // Only positive times are taken, and only when no seek is pending; otherwise the
                // target set by onResume would be overwritten by 0.
                if (time > 0 && restoreTime.value == 0L) currentMs.value = time
                // VLC reports no length once it has ended the media, so the last reported length is kept.
                status.length().takeIf { it > 0 }?.let { lengthMs.value = it }
                seekable.value = !live && status.isSeekable
                // compareAndSet both tests and consumes: one event yields one FAILED. A value
                // recorded under another generation never matches and is ignored.
                val failed = failedGeneration.compareAndSet(sessionGeneration.value, -1)
                // A live source that fails is retried as the other one: HLS as its raw .ts twin, and back.
                if (failed && live) currentSource.value = liveTsFallback(request.url)?.takeIf { currentSource.value == request.url } ?: request.url
                val progressed = progressProbe.observe(status.isPlaying, time, stats?.picturesDisplayed(), stats?.audioBuffersPlayed())
                // A failure outranks progress seen in the same tick.
                recovery.observe(
                    when {
                        failed -> PlaybackSignal.FAILED
                        progressed -> PlaybackSignal.PROGRESS
                        else -> PlaybackSignal.WAITING
                    },
                )
                // The saved point is applied only after the media has progressed. When the stream
                // is not seekable it is dropped without a seek. Either way restoreTime goes back
                // to 0, so currentMs follows VLC again.
                if (progressed && restoreTime.value > 0) {
                    if (seekable.value) player.controls().setTime(restoreTime.value)
                    restoreTime.value = 0L
                }
                // reopen() runs before the phase is read back, so the label shows recovery's state
                // after the retry.
                if (recovery.takeRetry()) reopen()
                phase.value = recovery.phase
                // A null from recovery, meaning no wait is pending, shows as 0.
                retryMs.value = recovery.remainingRetryMs() ?: 0L
                // The tracks are read every two seconds, and at once on the first progress of each opened media.
                val firstProgress = progressed && tracksGeneration != sessionGeneration.value
                if (firstProgress || ticks % 4 == 0) {
                    // The lists are rebuilt from VLC on each read, so tracks that appear late in a
                    // stream are picked up.
                    audioTracks.value = orderedAudio(trackPairs(player.audio().trackDescriptions()))
                    subTracks.value = orderedSubtitles(trackPairs(player.subpictures().trackDescriptions()))
                    // Once per opened media: the user's pick, else the preferred language, else VLC's default.
                    if (firstProgress) {
                        // Recorded first, so the choice below runs only once per generation.
                        tracksGeneration = sessionGeneration.value
                        (chosenAudio.value ?: preferredTrack(audioTracks.value, prefs.value.preferredAudioLang))
                            ?.let { player.audio().setTrack(it) }
                        (chosenSub.value ?: preferredTrack(subTracks.value, prefs.value.preferredSubLang)
                            ?: (-1).takeIf { prefs.value.preferredSubLang == "off" })?.let { player.subpictures().setTrack(it) }
                    }
                    // Read back from VLC after any setTrack, so the drawer shows what VLC actually
                    // uses.
                    selectedAudio.value = player.audio().track()
                    selectedSub.value = player.subpictures().track()
                }
                // && binds tighter than ||, so this saves every 10 s while PLAYING, and once on
                // the tick that enters ENDED.
                if (phase.value == PlaybackPhase.PLAYING && ticks % 20 == 0 ||
                    phase.value == PlaybackPhase.ENDED && before != PlaybackPhase.ENDED
                ) saveProgress()
            }
            // Rebuilt on every tick that is not IDLE, from recovery's counts and the last
            // counters.
            diagnostic.value = PlaybackDiagnosticView(
                live, appliedMode.value, appliedCache.value, phase.value, recovery.startupMs, recovery.cuts, recovery.retries,
                lastCounters.value ?: VlcCounters(),
            )
        }
    }

    val lang = language.value
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerAction(lang.copy("Volver", "Back"), Icons.AutoMirrored.Filled.ArrowBack, compact = true, onClick = ::close)
            Box(Modifier.weight(1f)) { PlayerHeading(request.title) }
            // The status line hides in the two calm phases. During RETRY_WAIT the countdown is
            // appended.
            if (phase.value != PlaybackPhase.PLAYING && phase.value != PlaybackPhase.IDLE) {
                val wait = if (phase.value == PlaybackPhase.RETRY_WAIT) " · ${formatPlaybackMs(retryMs.value)}" else ""
                Text(phase.value.playerLabel(lang) + wait, color = playerSecondary, fontSize = 13.sp, modifier = Modifier.semantics(properties = PlayerSessionLiveRegion))
            }
            PlayerAction(lang.copy("Herramientas", "Tools"), Icons.Filled.Tune, compact = true, active = showTools.value) {
                showTools.value = !showTools.value
            }
        }
        Row(Modifier.weight(1f).fillMaxWidth()) {
            Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                val pending = pendingResume.value
                when {
                    // Saved times are in seconds, so 754.3 becomes 754 300 ms in currentMs. This
                    // happens before apply().
                    pending != null -> ResumePrompt(pending, lang, onResume = {
                        currentMs.value = (pending.currentTime * 1000).toLong()
                        pendingResume.value = null
                        apply()
                    }, onStartOver = {
                        scope.launch {
                            startOver(repository, resume, request, pendingResume)
                            apply()
                        }
                    })
                    // The surface gives way to the reason when playback gave up.
                    phase.value == PlaybackPhase.ENDED || phase.value == PlaybackPhase.EXHAUSTED -> Column(
                        Modifier.widthIn(max = 520.dp).playerGlass().padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        PlayerHeading(phase.value.playerLabel(lang))
                        Text(
                            playbackDiagnostic(live, appliedMode.value, appliedCache.value, recovery, lastCounters.value ?: VlcCounters()),
                            color = playerSecondary,
                            fontSize = 12.sp,
                        )
                    }
                    else -> SwingPanel(background = Color.Black, factory = MediaComponentProvider(mediaComponent), modifier = Modifier.fillMaxSize())
                }
            }
            if (showTools.value || showAudioMenu.value || showSubMenu.value) {
                // Tools win over audio, and audio over subtitles, the same priority as audioOpen
                // and subtitlesOpen below.
                val title = when {
                    showTools.value -> lang.copy("Herramientas", "Tools")
                    showAudioMenu.value -> "Audio"
                    else -> lang.copy("Subtítulos", "Subtitles")
                }
                PlaybackDrawer(
                    title,
                    lang,
                    Modifier.width(340.dp).fillMaxHeight().padding(8.dp).onFocusChanged(FocusStateHandler(menuFocused))
                        .semantics(properties = PlaybackTrackListLiveRegion),
                    onClose = resetMenus,
                ) {
                    Row {
                        // Starting and retrying count as loading, and the flag is passed for both
                        // parameters.
                        val loading = phase.value == PlaybackPhase.STARTING || phase.value == PlaybackPhase.RETRY_WAIT
                        PlayerSessionTrackPanel(
                            loading, loading, showTools, draftMode, draftCache, live, mode, nextCache, phase, restoreTime,
                            currentMs, progressProbe, recovery, sessionGeneration, player, lastCounters, stoppedForPause, seekable,
                            appliedMode, appliedCache, currentSource, retryMs, timerMs, sleepTimer, diagnostic, language,
                            showAudioMenu, audioTracks, selectedAudio, chosenAudio, subTracks, selectedSub, chosenSub, showSubMenu,
                        )
                    }
                }
            }
        }
        Column(Modifier.fillMaxWidth().padding(8.dp).playerGlass().padding(8.dp)) {
            // The seek bar needs a seekable stream and a known length, so it never shows for live
            // streams.
            if (seekable.value && lengthMs.value > 0) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(formatPlaybackMs(currentMs.value), color = playerSecondary, fontSize = 12.sp)
                    PlayerSlider(
                        lang.copy("Posición", "Position"),
                        currentMs.value.coerceIn(0, lengthMs.value).toFloat(),
                        { currentMs.value = it.toLong(); player.controls().setTime(it.toLong()) },
                        Modifier.weight(1f),
                        range = 0f..lengthMs.value.toFloat(),
                    )
                    Text(formatPlaybackMs(lengthMs.value), color = playerSecondary, fontSize = 12.sp)
                }
            }
            PlaybackTransport(
                lang,
                seekable = seekable.value,
                playing = phase.value == PlaybackPhase.STARTING || phase.value == PlaybackPhase.PLAYING || phase.value == PlaybackPhase.RETRY_WAIT,
                canPlay = pendingResume.value == null && phase.value != PlaybackPhase.IDLE,
                muted = muted.value,
                volume = volume.value,
                audioOpen = showAudioMenu.value && !showTools.value,
                subtitlesOpen = showSubMenu.value && !showTools.value && !showAudioMenu.value,
                fullscreen = fullscreenFrame.value != null,
                onPlayPause = ::togglePlay,
                onSkip = ::skip,
                onMute = ::toggleMute,
                onVolume = ::setVolume,
                onAudio = {
                    val open = !(showAudioMenu.value && !showTools.value)
                    resetMenus()
                    showAudioMenu.value = open
                },
                onSubtitles = {
                    val open = !(showSubMenu.value && !showTools.value && !showAudioMenu.value)
                    resetMenus()
                    showSubMenu.value = open
                },
                onFullscreen = ::toggleFullscreen,
            )
        }
    }
}

/**
 * Offers the saved position as two choices. Each button only calls back, and PlayerSession decides
 * what happens next.
 */
@Composable
private fun ResumePrompt(entry: PlaybackEntry, language: AppLanguage, onResume: () -> Unit, onStartOver: () -> Unit) {
    Column(Modifier.widthIn(max = 480.dp).playerGlass().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        PlayerHeading(language.copy("¿Continuar viendo?", "Continue watching?"))
        // The entry holds seconds, so they are turned into milliseconds for formatPlaybackMs.
        val at = formatPlaybackMs((entry.currentTime * 1000).toLong())
        PlayerAction(language.copy("Continuar desde $at", "Resume from $at"), Icons.Filled.PlayArrow, primary = true, modifier = Modifier.fillMaxWidth(), onClick = onResume)
        PlayerAction(language.copy("Empezar desde el principio", "Start over"), Icons.Filled.Replay, modifier = Modifier.fillMaxWidth(), onClick = onStartOver)
    }
}
