/*
 * Writes the typed name into the editor's name state, cut to the family name limit.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.data.FAMILY_NAME_LIMIT

internal class NameChanged(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value.take(FAMILY_NAME_LIMIT)
    }
}
