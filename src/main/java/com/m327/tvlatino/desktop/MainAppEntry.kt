/*
 * The app root inside the window: a dark Material 3 theme over the screen the saved login calls
 * for. No session shows LoginScreen, a session whose playback route is not yet verified shows
 * VerifySavedService, and a verified one shows ServiceFamilySession with LocalPlaybackSession
 * provided. The family store lives under Storage.appDir and claims the legacy single-profile files
 * for the first verified session before anything opens it; a failure reaches ServiceFamilySession as
 * a failed Result.
 */
package com.m327.tvlatino.desktop

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.m327.tvlatino.desktop.data.FamilyStore
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.Storage
import com.m327.tvlatino.desktop.ui.screens.LoginScreen

@Composable
fun MainAppEntry() {
    MaterialTheme(colorScheme = darkColorScheme()) {
        val session by Prefs.session.collectAsState()
        val store = remember { runCatching { FamilyStore(Storage.appDir) } }
        val current = session
        when {
            // Prefs publishes the new session itself, so LoginScreen needs nothing more on success.
            current == null -> LoginScreen(onLoggedIn = {})
            current.playback == null -> VerifySavedService(current)
            else -> {
                val storeResult = remember(store, current) {
                    store.mapCatching { it.apply { claimLegacyFor(current.credentials) } }
                }
                CompositionLocalProvider(LocalPlaybackSession provides current) {
                    ServiceFamilySession(current, storeResult)
                }
            }
        }
    }
}
