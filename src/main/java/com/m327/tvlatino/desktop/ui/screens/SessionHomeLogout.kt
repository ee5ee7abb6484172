/*
 * A logout callback whose work runs in a coroutine launched on the given scope.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionHomeLogout(
    private val scope: CoroutineScope,
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Prefs.clear runs before onLogout, inside the same coroutine.
            Prefs.clear()
            onLogout()
        }
    }
}
