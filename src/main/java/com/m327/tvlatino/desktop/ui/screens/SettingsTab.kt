/*
 * The settings tab: display and account (SettingsTabContent, whose account block comes from the
 * Xtream authenticate call), catalog and cache (SettingsCard), speed test and server diagnostics,
 * interface language, saved services, parental control, family members, updates, log out and exit.
 * Every choice is written through the data stores at once, so it shows at once and after a restart.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.UserInfo
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.DisplayPrefs
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.ui.ExitAction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun SettingsTab(
    session: Prefs.Session,
    catalogRefreshing: Boolean,
    catalogFetchedAt: Long?,
    onRefreshCatalog: () -> Unit,
    onCacheCleared: () -> Unit,
    onNotify: (String) -> Unit,
    onVersion: () -> Unit,
) {
    val c = session.credentials
    val scope = rememberCoroutineScope()
    val languageState = LanguagePrefs.flow.collectAsState()
    val language by languageState
    val es = language == AppLanguage.ES
    val menus = remember { List(5) { mutableStateOf(false) } }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<UserInfo?>(null) }
    val testingSpeed = remember { mutableStateOf(false) }
    val speedResult = remember { mutableStateOf<String?>(null) }
    val runningDiagnostics = remember { mutableStateOf(false) }
    val showPaymentQr = remember { mutableStateOf(false) }
    LaunchedEffect(c) {
        loading.value = true
        try {
            info.value = withContext(Dispatchers.IO) { XtreamClient.create(c.server).authenticate(c.user, c.pass).user_info }
                ?: throw IllegalStateException("sin datos de la cuenta")
            error.value = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.message ?: "error de red"
        }
        loading.value = false
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SettingsHeading(if (es) "Ajustes" else "Settings")
        SettingsTabContent(
            c, languageState, menus[0], DisplayPrefs.flow.collectAsState(), menus[1], menus[2], menus[3], menus[4],
            loading, error, info,
        )
        // The payment dialog is offered once the account shows as expired.
        if (info.value?.let { formatExpiration(it.exp_date).third } == true) {
            TextButton(onClick = { showPaymentQr.value = true }) { Text(if (es) "Renovar" else "Renew") }
        }
        if (showPaymentQr.value) PaymentQrDialog(c.user, language, ClosePaymentQr(showPaymentQr), onNotify)
        SettingsCard(catalogRefreshing, onRefreshCatalog, catalogFetchedAt, session, onCacheCleared, onNotify, languageState)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = remember { SpeedTestAction(scope, testingSpeed, speedResult, languageState) },
                enabled = !testingSpeed.value,
            ) { SpeedTestButtonContent(testingSpeed, languageState) }
            OutlinedButton(
                onClick = remember(c) { DiagnosticsAction(scope, runningDiagnostics, onNotify, c) },
                enabled = !runningDiagnostics.value,
            ) { DiagnosticsButtonContent(runningDiagnostics) }
        }
        speedResult.value?.let { Text((if (es) "Velocidad: " else "Speed: ") + it, color = Color.White) }
        SettingsHeading(if (es) "Idioma" else "Language")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (choice in AppLanguage.entries) {
                val label = if (choice == AppLanguage.ES) "Español" else "English"
                if (choice == language) Button(onClick = {}) { Text(label) }
                else OutlinedButton(onClick = { LanguagePrefs.set(choice) }) { Text(label) }
            }
        }
        val onLogout = remember { SessionHomeLogout(scope) {} }
        SavedServicesSection(c, language, onLogout)
        ParentalControlSection(language)
        FamilyMembersSection(language)
        UpdateSection(language, onNotify, onVersion)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onLogout) { Text(if (es) "Cerrar sesión" else "Log out") }
            OutlinedButton(onClick = ExitAction) { Text(if (es) "Salir" else "Exit") }
        }
    }
}

@Composable
internal fun SettingsHeading(text: String) =
    Text(text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
