/*
 * Invoking this callable deletes the captured profile from Prefs.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs

internal class RemoveProfileAction(private val profile: Credentials, private val c: Credentials, private val onLogout: () -> Unit) : () -> Unit {
        override fun invoke() {
            // The id match is taken before removal, and onLogout runs only when it matched c.
            val active = profile.id == c.id
            Prefs.remove(profile.id)
            if (active) onLogout()
        }
    }
