/*
 * Renders the settings tab's body inside a column: dropdown buttons for time zone, live-preview
 * mode, player aspect, preferred audio and preferred subtitles, then a hint card and an account
 * section. The caller owns every menu's open flag and the account loading, error and info state as
 * MutableState, so this function only reads those values and flips the flags. Each menu item
 * writes its choice through DisplayPrefs and then closes its own menu. Button labels are rebuilt
 * on every recomposition from displayPrefsState and languageState, so a label shows whatever that
 * state holds, not the value just written.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.m327.tvlatino.desktop.api.UserInfo
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.DisplayPrefs
import com.m327.tvlatino.desktop.data.DisplayPrefsBlob
import com.m327.tvlatino.desktop.data.LivePreviewMode
import com.m327.tvlatino.desktop.data.PlayerAspect
import com.m327.tvlatino.desktop.ui.theme.brandOrange
import com.m327.tvlatino.desktop.ui.theme.SurfaceDark

/**
 * Settings card content: time zone, player defaults and account info.
 */
@Composable
internal fun ColumnScope.SettingsTabContent(
    c: Credentials,
    languageState: State<AppLanguage>,
    timeZoneMenuOpen: MutableState<Boolean>,
    displayPrefsState: State<DisplayPrefsBlob>,
    previewModeMenuOpen: MutableState<Boolean>,
    aspectMenuOpen: MutableState<Boolean>,
    audioMenuOpen: MutableState<Boolean>,
    subtitleMenuOpen: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    info: MutableState<UserInfo?>,
) {
    // Delegated reads subscribe this composable to both states, so a change of language or
    // preferences recomposes every label below.
    val language by languageState
    val displayPrefs by displayPrefsState

    // Pairs of stored zone id and visible label, rebuilt per recomposition for the current
    // language. The first entry is the automatic (device) choice, and the Puerto Rico and Colombia
    // labels read the same in both languages.
    val timeZones =
        listOf(
            "" to (if (language == AppLanguage.ES) "Automática (dispositivo)" else "Automatic (device)"),
            "America/New_York" to (if (language == AppLanguage.ES) "Hora del Este" else "Eastern Time"),
            "America/Chicago" to (if (language == AppLanguage.ES) "Hora Central" else "Central Time"),
            "America/Denver" to (if (language == AppLanguage.ES) "Hora de la Montaña" else "Mountain Time"),
            "America/Los_Angeles" to (if (language == AppLanguage.ES) "Hora del Pacífico" else "Pacific Time"),
            "America/Puerto_Rico" to "Puerto Rico / Atlantic",
            "America/Mexico_City" to (if (language == AppLanguage.ES) "Ciudad de México" else "Mexico City"),
            "America/Bogota" to "Colombia",
            "America/Santo_Domingo" to (if (language == AppLanguage.ES) "República Dominicana" else "Dominican Republic"),
        )
    // The Box anchors the DropdownMenu to the button, so the menu opens under it.
    Box {
        OutlinedButton(onClick = { timeZoneMenuOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            // A stored id that matches no entry falls back to the first entry's label:
            // "Europe/Madrid" shows "Automatic (device)", but the stored id is left unchanged.
            val selectedLabel =
                timeZones.firstOrNull { it.first == displayPrefs.timeZoneId }?.second ?: timeZones.first().second
            Text((if (language == AppLanguage.ES) "Zona horaria: " else "Time zone: ") + selectedLabel)
        }
        DropdownMenu(
            expanded = timeZoneMenuOpen.value,
            onDismissRequest = { timeZoneMenuOpen.value = false },
            modifier = Modifier.background(SurfaceDark),
        ) {
            // A click stores the entry's id exactly as listed, including the first entry's id for
            // the automatic choice.
            timeZones.forEach { (id, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        DisplayPrefs.setTimeZoneId(id)
                        timeZoneMenuOpen.value = false
                    },
                )
            }
        }
    }

    // Modo de vista previa en la lista.
    val selectedPreview =
        when (displayPrefs.livePreviewMode) {
            // The when is used as a value with no else branch, so every LivePreviewMode constant
            // needs a case here or compilation fails.
            LivePreviewMode.AUTOMATIC -> if (language == AppLanguage.ES) "Automática" else "Automatic"
            LivePreviewMode.MANUAL -> if (language == AppLanguage.ES) "Manual" else "Manual"
            LivePreviewMode.OFF -> if (language == AppLanguage.ES) "Desactivada" else "Off"
        }
    Box {
        OutlinedButton(onClick = { previewModeMenuOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text((if (language == AppLanguage.ES) "Vista previa en vivo: " else "Live preview: ") + selectedPreview)
        }
        DropdownMenu(
            expanded = previewModeMenuOpen.value,
            onDismissRequest = { previewModeMenuOpen.value = false },
            modifier = Modifier.background(SurfaceDark),
        ) {
            // Three fixed items, each storing its mode and then clearing previewModeMenuOpen so
            // the menu closes after the pick.
            DropdownMenuItem(
                text = { Text(if (language == AppLanguage.ES) "Automática" else "Automatic") },
                onClick = {
                    DisplayPrefs.setLivePreviewMode(LivePreviewMode.AUTOMATIC)
                    previewModeMenuOpen.value = false
                },
            )
            DropdownMenuItem(
                text = { Text(if (language == AppLanguage.ES) "Manual" else "Manual") },
                onClick = {
                    DisplayPrefs.setLivePreviewMode(LivePreviewMode.MANUAL)
                    previewModeMenuOpen.value = false
                },
            )
            DropdownMenuItem(
                text = { Text(if (language == AppLanguage.ES) "Desactivada" else "Off") },
                onClick = {
                    DisplayPrefs.setLivePreviewMode(LivePreviewMode.OFF)
                    previewModeMenuOpen.value = false
                },
            )
        }
    }

    // Aspecto del reproductor.
    Box {
        // Also an exhaustive when over PlayerAspect; ZOOM is labelled "Zoom" in both languages.
        val aspectLabel =
            when (displayPrefs.aspect) {
                PlayerAspect.FIT -> if (language == AppLanguage.ES) "Ajustar" else "Fit"
                PlayerAspect.ZOOM -> "Zoom"
                PlayerAspect.FILL -> if (language == AppLanguage.ES) "Llenar" else "Fill"
            }
        OutlinedButton(onClick = { aspectMenuOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text((if (language == AppLanguage.ES) "Proporción de imagen: " else "Aspect ratio: ") + aspectLabel)
        }
        DropdownMenu(
            expanded = aspectMenuOpen.value,
            onDismissRequest = { aspectMenuOpen.value = false },
            modifier = Modifier.background(SurfaceDark),
        ) {
            // These item texts are fixed and not switched by language, unlike the button label
            // above.
            DropdownMenuItem(text = { Text("Fit (impl. F)") }, onClick = {
                DisplayPrefs.setAspect(PlayerAspect.FIT)
                aspectMenuOpen.value = false
            })
            DropdownMenuItem(text = { Text("Zoom (impl. Z)") }, onClick = {
                DisplayPrefs.setAspect(PlayerAspect.ZOOM)
                aspectMenuOpen.value = false
            })
            DropdownMenuItem(text = { Text("Fill") }, onClick = {
                DisplayPrefs.setAspect(PlayerAspect.FILL)
                aspectMenuOpen.value = false
            })
        }
    }

    // Idiomas de audio/subtitle preferidos.
    val audioOptions =
        listOf(
            "auto" to (if (language == AppLanguage.ES) "Automático" else "Automatic"),
            "es" to "Español",
            "en" to "English",
        )
    // Audio menu: the same button and dropdown pattern, driven by audioOptions.
    Box {
        OutlinedButton(onClick = { audioMenuOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            // A code not in audioOptions shows the literal "Auto": a stored "fr" reads "Auto",
            // while a stored "auto" reads "Automatic" or "Automático".
            val audioLabel = audioOptions.firstOrNull { it.first == displayPrefs.preferredAudioLang }?.second ?: "Auto"
            Text((if (language == AppLanguage.ES) "Audio preferido: " else "Preferred audio: ") + audioLabel)
        }
        DropdownMenu(
            expanded = audioMenuOpen.value,
            onDismissRequest = { audioMenuOpen.value = false },
            modifier = Modifier.background(SurfaceDark),
        ) {
            // Stores the bare code ("auto", "es" or "en") through DisplayPrefs.setAudioLang.
            audioOptions.forEach { (code, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        DisplayPrefs.setAudioLang(code)
                        audioMenuOpen.value = false
                    },
                )
            }
        }
    }

    // Subtitle choices use "off" instead of "auto" as the first code, so disabling subtitles is
    // stored as its own value.
    val subOptions =
        listOf(
            "off" to (if (language == AppLanguage.ES) "Desactivados" else "Off"),
            "es" to "Español",
            "en" to "English",
        )
    Box {
        OutlinedButton(onClick = { subtitleMenuOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            // An unknown code falls back to the literal "Off": a stored "pt" reads "Off", while a
            // stored "off" in Spanish reads "Desactivados".
            val subLabel = subOptions.firstOrNull { it.first == displayPrefs.preferredSubLang }?.second ?: "Off"
            Text((if (language == AppLanguage.ES) "Subtítulos preferidos: " else "Preferred subtitles: ") + subLabel)
        }
        DropdownMenu(
            expanded = subtitleMenuOpen.value,
            onDismissRequest = { subtitleMenuOpen.value = false },
            modifier = Modifier.background(SurfaceDark),
        ) {
            subOptions.forEach { (code, label) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        DisplayPrefs.setSubtitleLang(code)
                        subtitleMenuOpen.value = false
                    },
                )
            }
        }
    }

    // A static hint card with no control attached in this function; the text is picked only by
    // language.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFF070910).copy(alpha = 0.88f),
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.08f)),
    ) {
        Text(
            if (language == AppLanguage.ES) {
                "La lista se recarga sola cada X minutos. Recomendado 15-30."
            } else {
                "Lists auto-reload every X minutes. Recommended 15-30."
            },
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp,
            modifier = Modifier.padding(12.dp),
        )
    }

    // The account section starts here. Its headings and messages are in Spanish whatever
    // languageState holds.
    Spacer(Modifier.height(8.dp))
    Text(
        "Cuenta",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
    )
    // The user name comes from the credentials, so it shows even while account data is loading or
    // has failed.
    InfoRow("Usuario", c.user)
    // Branch order sets precedence: loading beats error, and error beats info. If loading is true,
    // only the spinner shows, even when error or info still hold older values.
    if (loading.value) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = brandOrange, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
            Text(
                "Cargando datos de la cuenta…",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 13.sp,
            )
        }
    } else if (error.value != null) {
        Text(
            "No se pudo cargar la info: ${error.value}",
            color = MaterialTheme.colorScheme.error,
            fontSize = 13.sp,
        )
    } else if (info.value != null) {
        // The value is read again because a MutableState's value gives no smart cast from the null
        // check above.
        val ui = info.value!!
        // formatExpiration gives the expiry text, an optional days text, and an expired flag, used
        // below for the row and the colour.
        val (expText, daysText, isExpired) = formatExpiration(ui.exp_date)
        // The status gets its first character upper-cased ("active" becomes "Active"); a null
        // status shows "—". The lambda's c shadows the credentials parameter.
        InfoRow(
            "Estado",
            ui.status?.replaceFirstChar { c -> c.uppercase() } ?: "—",
        )
        InfoRow("Expira", expText)
        daysText?.let { txt ->
            Text(
                txt,
                color =
                    when {
                        isExpired -> MaterialTheme.colorScheme.error
                        // Colour priority: expired uses the error colour; otherwise a days text
                        // containing "hoy" or "1 día" turns orange; anything else stays dimmed
                        // white.
                        txt.contains("hoy") || txt.contains("1 día") -> brandOrange
                        else -> Color.White.copy(alpha = 0.8f)
                    },
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // Connection rows appear only when the server supplied those fields; null skips the row.
        ui.max_connections?.let {
            InfoRow("Conexiones máx.", it)
        }
        ui.active_cons?.let {
            InfoRow("Conexiones activas", it)
        }
        // The trial flag is compared with the string "1"; null or any other value shows no trial
        // notice.
        if (ui.is_trial == "1") {
            Text(
                "Cuenta de prueba",
                color = brandOrange,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
    // A trailing gap separates the account block from whatever the caller places after this
    // content.
    Spacer(Modifier.height(10.dp))
}
