/*
 * Invoking this callable makes the captured profile's id the active one through Prefs.activate.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs

internal class ActivateProfileAction(private val profile: Credentials) : () -> Unit {
        override fun invoke() {
            Prefs.activate(profile.id)
        }
    }
