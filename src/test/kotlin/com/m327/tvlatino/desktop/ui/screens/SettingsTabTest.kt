/*
 * Job 13, the settings tab: the language choice redraws the tab and is kept on disk, the PIN guards
 * turning hiding off and a wrong PIN is refused, and formatExpiration's day counting.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FamilyStore
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.ParentalControl
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.data.Storage
import com.m327.tvlatino.desktop.ui.family.FamilyUi
import com.m327.tvlatino.desktop.ui.family.LocalFamily
import java.io.File
import java.nio.file.Files
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class SettingsTabTest {
    /**
     * A temp directory is created for each test instance. user.home points at it before every
     * test.
     */
    private val home = Files.createTempDirectory("settings-home").toFile()

    @BeforeTest
    fun redirectHome() {
        System.setProperty("user.home", home.path)
    }

    @Test
    fun languageChoiceRedrawsTheTabAndIsKept() = runComposeUiTest {
        // The tab starts in Spanish, so it first shows "Ajustes".
        LanguagePrefs.set(AppLanguage.ES)
        Prefs.save(Credentials("https://tv.brand.example", "ana", "pw"))
        val session = assertNotNull(Prefs.session.value)
        // The lambdas passed to FamilyUi all return true.
        val family = FamilyUi(FamilyStore(Storage.appDir).open(session.credentials), { true }, { _, _, _ -> true }, { true })
        setContent {
            // SettingsTab reads the family through LocalFamily, so it must be provided around it.
            CompositionLocalProvider(LocalFamily provides family) { SettingsTab(session, false, null, {}, {}, {}, {}) }
        }
        onNodeWithText("Ajustes").assertExists()
        // The language option may be below the fold, so it is scrolled into view before the click.
        onNodeWithText("English").performScrollTo().performClick()
        onNodeWithText("Settings").assertExists()
        // The choice is written to language.json under Storage.appDir.
        assertTrue(File(Storage.appDir, "language.json").readText().contains("EN"))
    }

    @Test
    fun pinGuardsTurningHidingOffAndAWrongPinIsRefused() = runComposeUiTest {
        // ParentalControl state is global. Removing any stored PIN, using that same PIN, and
        // turning hiding off makes the test start from no PIN and hiding off.
        ParentalControl.flow.value.pin?.let { ParentalControl.removePin(it) }
        ParentalControl.hideAdult = false
        setContent { ParentalControlSection(AppLanguage.EN) }
        // Turning hiding on without a PIN asks for one.
        onNode(isToggleable()).performClick()
        onNode(hasSetTextAction()).performTextInput("1234")
        onNodeWithText("OK").performClick()
        assertTrue(ParentalControl.hideAdult)
        // Turning hiding off asks for the PIN. A wrong PIN shows "Wrong PIN" and leaves hiding on.
        onNode(isToggleable()).performClick()
        onNode(hasSetTextAction()).performTextInput("0000")
        onNodeWithText("OK").performClick()
        onNodeWithText("Wrong PIN").assertExists()
        assertTrue(ParentalControl.hideAdult)
        // Replacing the wrong text with the right PIN turns hiding off.
        onNode(hasSetTextAction()).performTextReplacement("1234")
        onNodeWithText("OK").performClick()
        assertFalse(ParentalControl.hideAdult)
    }

    @Test
    fun formatExpirationCountsCalendarDays() {
        val zone = ZoneId.of("UTC")
        // "Now" is 10:00 UTC. Expirations are built on the same calendar day and on later ones.
        val today = ZonedDateTime.of(2026, 12, 18, 10, 0, 0, 0, zone)
        val now = today.toInstant().toEpochMilli()
        // The expiration is passed as an epoch-seconds string, while now is in epoch milliseconds.
        fun exp(days: Long, hour: Int) = today.plusDays(days).withHour(hour).toEpochSecond().toString()
        assertEquals(Triple("Sin vencimiento", null, false), formatExpiration(null, now, zone))
        // The string "null" gives the same result as a null value.
        assertEquals(Triple("Sin vencimiento", null, false), formatExpiration("null", now, zone))
        assertEquals(Triple("18/12/2026", "Vence hoy", false), formatExpiration(exp(0, 20), now, zone))
        // 01:00 the next day is only 15 hours away, yet it counts as 1 day left, because whole
        // calendar days are counted.
        assertEquals(Triple("19/12/2026", "Queda 1 día", false), formatExpiration(exp(1, 1), now, zone))
        assertEquals("Quedan 12 días", formatExpiration(exp(12, 20), now, zone).second)
        // 09:00 today is before 10:00 now, so the account is expired even on the same day. The
        // third value is true.
        assertEquals(Triple("18/12/2026", "Cuenta vencida", true), formatExpiration(exp(0, 9), now, zone))
    }
}
