/*
 * Invoking this callable writes the captured profile into the shared mutable state, so Compose
 * readers of that state recompose.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.data.Credentials

internal class EditProfileAction(private val profile: Credentials, private val editingProfile: MutableState<Credentials?>) : () -> Unit {
        override fun invoke() {
            editingProfile.value = profile
        }
    }
