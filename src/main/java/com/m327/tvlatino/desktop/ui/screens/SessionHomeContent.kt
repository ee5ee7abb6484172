/*
 * Wraps session-scoped inputs in an invokable object that renders MoviesTab. Each call reads
 * catalogLoading's current value, so recomposition follows changes in loading. The remembered
 * TransientMessageSetter routes tab notifications into transientMessage, and it keeps the first
 * state it was given across recompositions.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials

internal class SessionHomeContent(
    private val credentials: Credentials,
    private val hideAdultActive: Boolean,
    private val catalog: Catalog,
    private val onPlay: (String, String, Int, String, String) -> Unit,
    private val catalogLoading: MutableState<Boolean>,
    private val transientMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        MoviesTab(
            credentials = credentials,
            hideAdultActive = hideAdultActive,
            catalog = catalog,
            catalogLoading = catalogLoading.value,
            onPlay = onPlay,
            onNotify = remember { TransientMessageSetter(transientMessage) },
        )
    }
}
