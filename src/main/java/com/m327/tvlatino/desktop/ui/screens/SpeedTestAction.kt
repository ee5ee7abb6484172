/*
 * Starts a speed test when invoked; implementing () -> Unit lets it be passed anywhere a plain
 * callback is expected.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.m327.tvlatino.desktop.data.AppLanguage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SpeedTestAction(
    private val scope: CoroutineScope,
    private val testingSpeed: MutableState<Boolean>,
    private val speedResult: MutableState<String?>,
    private val language: State<AppLanguage>,
) : () -> Unit {
    override fun invoke() {
        testingSpeed.value = true
        // Set before the launch so the UI updates at once; runSpeedTest receives both states to
        // report into.
        speedResult.value = null
        scope.launch {
            runSpeedTest(language, speedResult, testingSpeed)
        }
    }
}
