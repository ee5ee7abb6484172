/*
 * Asks for the delete confirmation: clears the error line and raises confirmDelete, which the
 * editor's owner (MemberEditorDialog) answers with a confirmation dialog.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.MutableState

internal class DeleteRequest(
    private val error: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        error.value = false
        confirmDelete.value = true
    }
}
