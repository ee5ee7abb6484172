/*
 * Draws the inside of the speed test button: a spinner or a refresh icon, an 8 dp gap and a label.
 * All of it switches on the testingSpeed flag, and the label follows the chosen language.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.data.AppLanguage

@Composable
fun RowScope.SpeedTestButtonContent(testingSpeed: MutableState<Boolean>, language: State<AppLanguage>) {
    // Reading testingSpeed.value here subscribes this composable to the state, so it recomposes
    // whenever SpeedTestAction flips the flag.
    if (testingSpeed.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    }
    Spacer(Modifier.width(8.dp))
    Text(
        if (testingSpeed.value) (if (language.value == AppLanguage.ES) "Midiendo…" else "Testing…") else
            (if (language.value == AppLanguage.ES) "Prueba de velocidad" else "Speed test")
    )
}
