/*
 * Gates the desktop home behind a checked service session and a chosen family profile.
 * ServiceFamilySession opens the family roster for the session's credentials and shows the welcome
 * picker until a profile is chosen. It then hands the family to PersonHome, keyed by the active
 * profile. PersonHome builds that profile's progress repository and resume store, waits for both
 * to load, then shows HomeScreen with an overlaid player. VerifySavedService retries restoring a
 * saved session and offers retry or clear when it fails.
 */
package com.m327.tvlatino.desktop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.data.FamilyStore
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.progress.DesktopProgressStore
import com.m327.tvlatino.desktop.progress.ProgressApiFactory
import com.m327.tvlatino.desktop.progress.ProgressRepository
import com.m327.tvlatino.desktop.ui.PlayerView
import com.m327.tvlatino.desktop.ui.family.FamilyUi
import com.m327.tvlatino.desktop.ui.family.LocalFamily
import com.m327.tvlatino.desktop.ui.family.WelcomeFamily
import com.m327.tvlatino.desktop.ui.family.familyText
import com.m327.tvlatino.desktop.ui.screens.HomeScreen

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@Composable
fun ServiceFamilySession(session: Prefs.Session, storeResult: Result<FamilyStore>) {
    val selected by Prefs.credentials.collectAsState()
    // The credentials flow only overrides name and plan, and only when its id matches the
    // session's; in every other case the session's credentials are used unchanged.
    val service = selected?.takeIf { it.id == session.credentials.id }
        ?.let { session.credentials.copy(name = it.name, plan = it.plan) }
        ?: session.credentials
    val store = storeResult.getOrNull()
    // The roster is opened again, and replaces the one shown, only when the store instance changes,
    // not when the service name or plan changes; an exception from open becomes null.
    val initial = remember(store) { store?.let { runCatching { it.open(service) }.getOrNull() } }
    var roster by remember(store) { mutableStateOf(initial) }
    var entered by remember { mutableStateOf(false) }
    val current = roster
    // A failed store result and a failed roster open both end here in the error dialog instead of
    // the picker.
    if (store == null || current == null) {
        val language by LanguagePrefs.flow.collectAsState()
        AlertDialog(
            onDismissRequest = {},
            title = { Text(familyText(language, "No se pudieron cargar los perfiles familiares", "Could not load family profiles")) },
            text = { Text(familyText(language, "Reinicia para volver a intentar.", "Restart to try again.")) },
            confirmButton = { TextButton(onClick = {}) { ServiceDialogLabel(language) } },
        )
        return
    }
    // Runs a roster change and reloads the roster when it succeeds; any failure counts as false.
    fun change(action: () -> Boolean): Boolean =
        runCatching { action().also { if (it) roster = store.open(service) } }
            .getOrDefault(false)
    val family = FamilyUi(
        roster = current,
        select = { id -> change { selectProfile(store, service, id) }.also { if (it) entered = true } },
        save = { id, name, avatar -> change { saveProfile(store, service, id, name, avatar) } },
        delete = { id -> change { removeProfile(store, service, id) } },
    )
    if (!entered) {
        WelcomeFamily(service.name, family = family, onBack = Prefs::clear)
        return
    }
    // Keying on the active id throws away all of PersonHome's remembered state (repository, resume
    // store, playback) when the profile changes, so none of it carries over to another member.
    key(current.active.id) {
        CompositionLocalProvider(LocalFamily provides family) {
            // Account progress sync is turned on only for the member whose id equals the roster's
            // originalId.
            PersonHome(session, store, current.active, current.active.id == current.originalId)
        }
    }
}

@Composable
private fun PersonHome(
    session: Prefs.Session,
    store: FamilyStore,
    member: FamilyMember,
    syncAccountProgress: Boolean,
) {
    val service = session.credentials
    // The account API is created lazily, on first use, and only for the syncing member; a creation
    // error yields null. Non-syncing members also get null credentials from the last lambda.
    val repository = remember(service.server, service.user, service.pass) {
        val accountApi = lazy {
            if (syncAccountProgress) runCatching { ProgressApiFactory.create(service.server) }.getOrNull() else null
        }
        ProgressRepository({ accountApi.value }, DesktopProgressStore(store.file(member, "progress.json"))) {
            if (syncAccountProgress) service.user to service.pass else null
        }
    }
    var resume by remember { mutableStateOf<PersonResumeStore?>(null) }
    var playback by remember { mutableStateOf<PlaybackRequest?>(null) }
    // The old repository is disposed when the server, user or pass change, or when this profile is
    // left.
    DisposableEffect(repository) { onDispose { disposeProgressRepository(repository) } }
    DisposableEffect(member.id) {
        onDispose { }
    }
    LaunchedEffect(member.id) {
        // The resume store loads on the IO dispatcher. Favorites and the active ResumeStore are
        // bound before resume is set, so HomeScreen never shows while the previous member's files
        // are still bound.
        val scoped = withContext(Dispatchers.IO) { loadResumeStore(store, member) }
        Favorites.bind(store.file(member, "favorites.json"))
        ResumeStore.setActive(scoped)
        resume = scoped
    }
    // This resets to false whenever a new repository is built, so the spinner shows again until
    // its local data loads.
    var progressReady by remember(repository) { mutableStateOf(false) }
    LaunchedEffect(repository) {
        // Local progress loads before the ready flag is set; non-syncing members stop after that.
        repository.loadLocal()
        progressReady = true
        if (!syncAccountProgress) return@LaunchedEffect
        // Refresh account progress from the server every five minutes.
        while (isActive) {
            repository.syncFromServer()
            delay(300_000L)
        }
    }
    val scopedResume = resume
    if (scopedResume == null || !progressReady) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    Box(Modifier.fillMaxSize()) {
        HomeScreen(
            session = session,
            onPlay = { url, title, id, type, cover -> if (Prefs.session.value === session) playback = PlaybackRequest(url, title, id, type, cover) },
            onVersion = {},
            guideInputActive = playback != null,
        )
        // Closing the player clears playback, which removes the overlay and sets guideInputActive
        // back to false.
        playback?.let { PlayerView(it, repository, scopedResume) { playback = null } }
    }
}

@Composable
fun VerifySavedService(session: Prefs.Session) {
    val sessions = remember { ServiceSessions() }
    val language by LanguagePrefs.flow.collectAsState()
    var attempt by remember { mutableIntStateOf(0) }
    val failed = remember { mutableStateOf(false) }
    // The effect reruns on each new session or attempt. A rethrown CancellationException leaves
    // failed untouched, while a false result or any other exception marks failure.
    LaunchedEffect(session, attempt) { failed.value = try { !sessions.restore(session) } catch (e: CancellationException) { throw e } catch (_: Exception) { true } }
    // The spinner shows while a restore runs and also after it succeeds.
    if (!failed.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    AlertDialog(
        onDismissRequest = {},
        title = { Text(familyText(language, "No se pudo verificar el servicio", "Could not verify the service")) },
        text = { Text(familyText(language, "Tus credenciales siguen guardadas.", "Your sign-in details are still saved.")) },
        confirmButton = { TextButton(onClick = { failed.value = false; attempt++ }) { RetryLabel(language) } },
        dismissButton = { TextButton(onClick = Prefs::clear) { ClearLabel(language) } },
    )
}

// The roster changes that FamilyUi's callbacks run; saveProfile adds when id is null and edits otherwise.
private fun selectProfile(store: FamilyStore, service: Credentials, id: String): Boolean = store.select(service, id)

private fun saveProfile(store: FamilyStore, service: Credentials, id: String?, name: String, avatar: Int): Boolean =
    if (id == null) store.add(service, name, avatar) != null else store.edit(service, id, name, avatar)

private fun removeProfile(store: FamilyStore, service: Credentials, id: String): Boolean = store.remove(service, id)

private fun disposeProgressRepository(repository: ProgressRepository) = repository.close()

// Each member keeps its resume entries in its own directory of the family store.
private fun loadResumeStore(store: FamilyStore, member: FamilyMember) = PersonResumeStore(store.file(member, "resume.json"))

@Composable
private fun ServiceDialogLabel(language: AppLanguage) = Text(familyText(language, "Aceptar", "OK"))

@Composable
private fun RetryLabel(language: AppLanguage) = Text(familyText(language, "Reintentar", "Retry"))

@Composable
private fun ClearLabel(language: AppLanguage) = Text(familyText(language, "Borrar", "Clear"))
