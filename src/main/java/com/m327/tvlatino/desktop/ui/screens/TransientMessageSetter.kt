/*
 * Function object that writes each notification text into the held state, replacing any previous
 * message.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class TransientMessageSetter(
    private val transientMessage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        transientMessage.value = text
    }
}
