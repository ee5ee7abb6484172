/*
 * Job 14 without VLC: where vlcj's discovery finds no usable VLC, PlayerView shows the Missing
 * reason in the chosen language and its Close button returns to the tabs. The machine may have VLC
 * installed, so the test's home holds a vlcj.config (read by the discovery before the system's
 * folders) naming a folder whose libvlc is another library; loading it fails as on a machine
 * without VLC. It must run before anything else in the JVM looks for VLC.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.PlaybackRequest
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.progress.DesktopProgressStore
import com.m327.tvlatino.desktop.progress.ProgressRepository
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class PlayerViewTest {
    @Test
    fun withoutVlcTheMissingReasonShowsAndCloseReturns() = runComposeUiTest {
        val dir = Files.createTempDirectory("player-view").toFile()
        System.setProperty("user.home", dir.path)
        val noVlc = dir.resolve("no-vlc").apply { mkdirs() }
        val notVlc = File(System.getProperty("java.home"), "lib/libzip.so")
        listOf("libvlc.so", "libvlccore.so").forEach { notVlc.copyTo(noVlc.resolve(it)) }
        dir.resolve(".config/vlcj").mkdirs()
        dir.resolve(".config/vlcj/vlcj.config").writeText("nativeDirectory=${noVlc.path}\n")
        LanguagePrefs.set(AppLanguage.EN)
        val repository = ProgressRepository({ null }, DesktopProgressStore(dir.resolve("progress.json"))) { null }
        var closed = false
        setContent {
            PlayerView(PlaybackRequest("http://tv.example/live/u/p/1.m3u8", "Canal 1", 1, "live"), repository, PersonResumeStore(dir.resolve("resume.json"))) { closed = true }
        }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("VLC was not found", substring = true).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Canal 1").assertExists()
        onNodeWithText("Close").performClick()
        assertTrue(closed)
    }
}
