/*
 * The full-window player that FamilySession lays over the tabs. It finds VLC and builds the video
 * surface first: a spinner shows while it looks, without VLC the Missing reason shows in the chosen
 * language with a Close button, and with it PlayerSession plays the request. The overlay takes the
 * pointer, so nothing under it reacts while it is open.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.progress.ProgressRepository
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.textPrimary

@Composable
fun PlayerView(request: PlaybackRequest, repository: ProgressRepository, resume: PersonResumeStore, onClose: () -> Unit) {
    val language = LanguagePrefs.flow.collectAsState()
    val surface = rememberVlcSurface()
    Box(
        Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) {},
        contentAlignment = Alignment.Center,
    ) {
        val component = surface?.component
        when {
            surface == null -> CircularProgressIndicator(color = accentLight)
            component == null -> Column(
                Modifier.widthIn(max = 520.dp).playerGlass().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PlayerHeading(request.title)
                val reason = surface.failure?.let { language.value.copy(it.reason, it.reasonEn) }.orEmpty()
                Text(reason, color = textPrimary, modifier = Modifier.semantics(properties = PlayerSessionLiveRegion))
                PlayerAction(language.value.copy("Cerrar", "Close"), Icons.Filled.Close, primary = true, onClick = onClose)
            }
            else -> PlayerSession(request, repository, resume, component, language, onClose)
        }
    }
}
