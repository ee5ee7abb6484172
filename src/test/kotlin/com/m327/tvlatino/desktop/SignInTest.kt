/*
 * Job 2: signing in through LoginScreen, SubmitLogin and ServiceSessions.signIn.
 */
package com.m327.tvlatino.desktop

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.api.ServerGroups
import com.m327.tvlatino.desktop.api.ServerRouting
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.ui.screens.submitLogin
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

/**
 * Each test starts from startFresh, so no session or saved service leaks in, and the text is
 * English.
 */
class SignInTest {
    private val home = Files.createTempDirectory("start-signin").toFile()

    @BeforeTest
    fun reset() = startFresh(home)

    @Test
    fun signInSavesThePlanAndEachRefusalEndsInItsMessage() = runBlocking {
        // The sessions here use the fixture probe, so no network is involved.
        val sessions = xtreamSessions()
        val message = mutableStateOf<String?>(null)
        val loading = mutableStateOf(true)
        var loggedIn = 0
        // Clearing the message and setting loading before each call matters for two checks. The
        // loading check after the call then proves submitLogin switched it off, and a message left
        // over from an earlier attempt cannot satisfy a later check.
        suspend fun attempt(user: String, pass: String, name: String = "") {
            message.value = null
            loading.value = true
            // The login revision is read at the moment of each attempt and passed along with the
            // callback that counts successful sign-ins.
            submitLogin(sessions, Prefs.loginRevision(), user, pass, name, { loggedIn++ }, message, loading)
            assertFalse(loading.value)
        }
        // A wrong password, an expired account and a server that does not answer.
        for ((user, pass) in listOf("ana" to "bad", "viejo" to "pw", "mudo" to "pw")) {
            attempt(user, pass)
            // All three refusals end in the same message text; the user is passed as the failure
            // label so a broken case names itself.
            assertEquals("No hay un servidor disponible para estas credenciales", message.value, user)
        }
        assertNull(Prefs.session.value)
        attempt("ana", "pw")
        assertEquals(1, loggedIn)
        val pro = assertNotNull(Prefs.session.value)
        // In the fixture, "ana" allows two connections and this plan is "pro". With no name given,
        // the saved name is built from a service label followed by the user.
        assertEquals("pro", pro.credentials.plan)
        assertEquals("Novera Stream • ana", pro.credentials.name)
        assertNotNull(pro.playback)
        // Dropping the session lets the next check read only leo's result.
        Prefs.clear()
        attempt("leo", "pw", "Sala")
        val regular = assertNotNull(Prefs.session.value).credentials
        // leo's reply allows one connection, giving "regular", and the name typed in is kept as
        // given.
        assertEquals("regular" to "Sala", regular.plan to regular.name)
        assertNull(message.value)
    }

    @Test
    fun aServerDroppedAndListedAgainByTheAppConfigIsTriedAgain() {
        val (one, two) = "http://tv1.brand.example" to "http://tv2.brand.example:8080"
        // The first argument lists only one while the second lists both, and two drops out of the
        // candidates.
        val dropped = ServerRouting.merge(ServerGroups(servers = listOf(one)), ServerGroups(servers = listOf(one, two)))
        assertEquals(listOf(one), ServerRouting.candidates(dropped, ""))
        // Once the first argument lists two again, the merge brings it back behind one.
        val back = ServerRouting.merge(ServerGroups(servers = listOf(one, two)), dropped)
        assertEquals(listOf(one, two), ServerRouting.candidates(back, ""))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun emptyFieldsKeepSignInOffAndAnUnreachableServiceIsReported() = runComposeUiTest {
        setContent { MainAppEntry() }
        // Sign in stays disabled until both the username and the password hold text.
        onNodeWithText("Sign in").assertIsNotEnabled()
        onNodeWithContentDescription("Username").performTextInput("nadie")
        onNodeWithText("Sign in").assertIsNotEnabled()
        onNodeWithContentDescription("Password").performTextInput("x")
        onNodeWithText("Sign in").assertIsEnabled().performClick()
        // No server of the app config (nor the cached list) accepts these credentials here.
        waitUntil(timeoutMillis = 40_000) {
            // On screen the refusal appears as this English sentence, not the message text checked
            // through submitLogin above.
            onAllNodesWithText("No server is available for these sign-in details.").fetchSemanticsNodes().isNotEmpty()
        }
        assertNull(Prefs.session.value)
    }
}
