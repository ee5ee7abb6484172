/*
 * Parental control in the settings tab: hiding adult content (HideAdultToggle), guarded by a PIN.
 * Turning hiding on without a PIN asks for one (OpenSetPinAgain); "Set PIN" opens the same dialog
 * (OpenSetPin). Turning hiding off or removing the PIN asks for the PIN (OpenRemovePin), and a
 * wrong PIN is refused.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.ParentalControl

@Composable
internal fun ParentalControlSection(language: AppLanguage) {
    val es = language == AppLanguage.ES
    val parental by ParentalControl.flow.collectAsState()
    val showSetPin = remember { mutableStateOf(false) }
    val showRemovePin = remember { mutableStateOf(false) }
    // Whether the PIN dialog was opened by the switch (turn hiding off) or to remove the PIN.
    var unlockHiding by remember { mutableStateOf(false) }
    SettingsHeading(if (es) "Control parental" else "Parental control")
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(if (es) "Ocultar contenido adulto" else "Hide adult content", color = Color.White, modifier = Modifier.weight(1f))
        Switch(parental.hideAdult, onCheckedChange = { on ->
            when {
                on -> {
                    HideAdultToggle(true)
                    if (parental.pin == null) OpenSetPinAgain(showSetPin)()
                }
                parental.pin == null -> HideAdultToggle(false)
                else -> {
                    unlockHiding = true
                    OpenRemovePin(showRemovePin)()
                }
            }
        })
    }
    if (parental.pin == null) {
        TextButton(onClick = OpenSetPin(showSetPin)) { Text(if (es) "Establecer PIN" else "Set PIN") }
    } else {
        TextButton(onClick = { unlockHiding = false; OpenRemovePin(showRemovePin)() }) { Text(if (es) "Quitar PIN" else "Remove PIN") }
    }
    if (showSetPin.value) {
        PinDialog(if (es) "Nuevo PIN (4 dígitos)" else "New PIN (4 digits)", es, { showSetPin.value = false }, ParentalControl::setPin)
    }
    if (showRemovePin.value) {
        PinDialog("PIN", es, { showRemovePin.value = false }) { pin ->
            if (unlockHiding) ParentalControl.checkPin(pin).also { if (it) HideAdultToggle(false) }
            else ParentalControl.removePin(pin)
        }
    }
}

/** Asks for a PIN; the dialog closes when [onConfirm] accepts it and says so when it refuses. */
@Composable
private fun PinDialog(title: String, es: Boolean, onDismiss: () -> Unit, onConfirm: (String) -> Boolean) {
    var pin by remember { mutableStateOf("") }
    var refused by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    pin, { pin = it.filter(Char::isDigit).take(4); refused = false },
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                if (refused) Text(if (es) "PIN incorrecto" else "Wrong PIN", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = { TextButton(onClick = { if (onConfirm(pin)) onDismiss() else refused = true }) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(if (es) "Cancelar" else "Cancel") } },
    )
}
