/*
 * Launches the Compose desktop app with one window titled from BuildBrand.NAME that hosts
 * MainAppEntry; closing the window ends the application.
 */
package com.m327.tvlatino.desktop

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        state = rememberWindowState(width = 1161.dp, height = 719.dp),
        title = BuildBrand.NAME,
    ) { MainAppEntry() }
}
