/*
 * The saved services of the settings tab: each profile of Prefs.profiles with switch
 * (ActivateProfileAction), edit (EditProfileAction, then a dialog that saves name and plan through
 * Prefs.update) and remove (RemoveProfileAction).
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs

@Composable
internal fun SavedServicesSection(c: Credentials, language: AppLanguage, onLogout: () -> Unit) {
    val es = language == AppLanguage.ES
    val profiles by Prefs.profiles.collectAsState()
    val editing = remember { mutableStateOf<Credentials?>(null) }
    SettingsHeading(if (es) "Servicios guardados" else "Saved services")
    for (profile in profiles) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(profile.name + if (profile.id == c.id) " ✓" else "", color = Color.White)
                Text("${profile.user} · ${profile.plan.uppercase()}", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            }
            if (profile.id != c.id) TextButton(onClick = ActivateProfileAction(profile)) { Text(if (es) "Usar" else "Switch") }
            TextButton(onClick = EditProfileAction(profile, editing)) { Text(if (es) "Editar" else "Edit") }
            TextButton(onClick = RemoveProfileAction(profile, c, onLogout)) { Text(if (es) "Quitar" else "Remove") }
        }
    }
    editing.value?.let { profile -> ProfileEditDialog(profile, es) { editing.value = null } }
}

@Composable
private fun ProfileEditDialog(profile: Credentials, es: Boolean, onClose: () -> Unit) {
    var name by remember(profile.id) { mutableStateOf(profile.name) }
    var plan by remember(profile.id) { mutableStateOf(profile.plan) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(if (es) "Editar servicio" else "Edit service") },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, singleLine = true, label = { Text(if (es) "Nombre" else "Name") })
                Row {
                    for (choice in listOf("regular", "pro")) {
                        FilterChip(plan == choice, { plan = choice }, { Text(choice.uppercase()) })
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { Prefs.update(profile.copy(name = name.trim(), plan = plan)); onClose() }, enabled = name.isNotBlank()) {
                Text(if (es) "Guardar" else "Save")
            }
        },
        dismissButton = { TextButton(onClick = onClose) { Text(if (es) "Cancelar" else "Cancel") } },
    )
}
