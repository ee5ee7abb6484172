/*
 * Jobs 1, 3 and 4: MainAppEntry choosing the screen for the saved session, a saved service opened
 * with one tap, and a saved session restored (or, failing that, retried or cleared).
 */
package com.m327.tvlatino.desktop

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.Storage
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/**
 * runComposeUiTest needs the experimental test API. reset runs before each test and does four
 * things: it points user.home at this instance's temporary directory, switches the text to
 * English, clears the session and removes every saved profile. That is why the English labels
 * checked below match and why each test starts at Sign in.
 */
@OptIn(ExperimentalTestApi::class)
class MainAppEntryTest {
    private val home = Files.createTempDirectory("start-entry").toFile()

    @BeforeTest
    fun reset() = startFresh(home)

    @Test
    fun startShowsSignInThenTheFamilyPickerForAVerifiedSession() = runComposeUiTest {
        setContent { MainAppEntry() }
        onNodeWithText("Sign in").assertExists()
        // verifiedLogin saves the login with a playback route built from TEST_SERVER and the
        // default name "Casa". That name is the one the family picker must then show.
        val session = verifiedLogin("ana")
        onNodeWithText("Who's watching?").assertExists()
        onNodeWithText("Casa").assertExists()
        // Reaching the picker with a verified session is what leaves the family profiles file in
        // Storage.appDir.
        assertTrue(File(Storage.appDir, "family-profiles.json").isFile)
        // Back clears the login but keeps the saved service.
        onNodeWithText("Back").performClick()
        onNodeWithText("Sign in").assertExists()
        assertNull(Prefs.session.value)
        // The saved list still holds exactly the one service, by id, so Back dropped only the
        // session.
        assertEquals(listOf(session.credentials.id), Prefs.profiles.value.map { it.id })
    }

    @Test
    fun aSavedServiceOpensWithOneTap() = runComposeUiTest {
        // The four services are saved oldest to newest. Prefs.clear then drops the active session
        // but keeps the saved entries, so the start screen lists them. With newest first and three
        // buttons, Cuatro, Tres and Dos get one and Uno gets none.
        listOf("Uno", "Dos", "Tres", "Cuatro").forEach { Prefs.save(Credentials(TEST_SERVER, "u$it", "pw", name = it)) }
        Prefs.clear()
        setContent { MainAppEntry() }
        // Newest first, and only three get a button.
        onNodeWithText("SAVED SERVICES").assertExists()
        onNodeWithText("Uno").assertDoesNotExist()
        onNodeWithText("Tres").performClick()
        // A single tap is enough: the session now holds Tres's saved credentials, whose user is
        // "uTres".
        assertEquals("uTres", Prefs.session.value?.credentials?.user)
    }

    @Test
    fun aSavedSessionIsRestoredOrOffersRetryAndClear() {
        Prefs.save(Credentials(TEST_SERVER, "ana", "pw"))
        val saved = assertNotNull(Prefs.session.value)
        assertNull(saved.playback)
        // The restore goes through the fixture's probe, which accepts "ana" with "pw". The
        // restored session differs from the saved one because it now carries a playback route.
        assertTrue(runBlocking { xtreamSessions().restore(saved) })
        val restored = assertNotNull(Prefs.session.value)
        assertNotEquals(saved, restored)
        assertNotNull(restored.playback)

        // The real service cannot be reached from here, so the restore at start fails.
        Prefs.clear()
        // This second saved service keeps "ana" in the list, so two profiles remain at the end.
        Prefs.save(Credentials(TEST_SERVER, "mudo", "pw"))
        runComposeUiTest {
            setContent { MainAppEntry() }
            // The restore at start makes a network call, hence the long wait before the error
            // appears.
            waitUntil(timeoutMillis = 40_000) { onAllNodesWithText("Could not verify the service").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Retry").performClick()
            // Seeing Retry again means the second attempt also failed and the error screen came
            // back.
            waitUntil(timeoutMillis = 40_000) { onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("Clear").performClick()
            onNodeWithText("Sign in").assertExists()
            assertNull(Prefs.session.value)
            // Clear drops the session only: both saved services, "ana" and "mudo", are still
            // listed.
            assertEquals(2, Prefs.profiles.value.size)
        }
    }
}
