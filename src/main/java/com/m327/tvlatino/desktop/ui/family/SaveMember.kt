/*
 * Saves the edited profile through the family: a null member adds one, otherwise that member is
 * edited. Success closes the editor; a refusal (bad name, full family) shows the error line.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.data.FamilyMember

internal class SaveMember(
    private val family: FamilyUi,
    private val member: FamilyMember?,
    private val onClose: () -> Unit,
    private val name: MutableState<String>,
    private val avatar: MutableState<Int>,
    private val error: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (family.save(member?.id, name.value, avatar.value)) onClose() else error.value = true
    }
}
