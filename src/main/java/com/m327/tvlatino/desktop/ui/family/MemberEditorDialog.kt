/*
 * Opens MemberEditorContent in a dialog for adding (null member) or editing one family profile,
 * owning the editor's state holders. A delete request from the editor opens a confirmation; the
 * member goes only when that is confirmed, and never when it is the last one.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.data.LanguagePrefs

/**
 * The holders are keyed on member, so opening the dialog for another member, or switching between
 * add and edit, resets avatar, name, error and the confirmation flag. A new profile starts with
 * avatar -1 and an empty name.
 */
@Composable
internal fun MemberEditorDialog(member: FamilyMember?, family: FamilyUi, onClose: () -> Unit) {
    val language by LanguagePrefs.flow.collectAsState()
    val avatar = remember(member) { mutableStateOf(member?.avatar ?: -1) }
    val name = remember(member) { mutableStateOf(member?.name.orEmpty()) }
    val error = remember(member) { mutableStateOf(false) }
    val confirmDelete = remember(member) { mutableStateOf(false) }
    val cancel = familyText(language, "Cancelar", "Cancel")
    // canDelete is false while only one member remains. The roster is read again on each
    // composition.
    val canDelete = family.roster.members.size > 1
    Dialog(onDismissRequest = onClose) {
        Surface(
            modifier = Modifier.widthIn(max = 640.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF10131C),
            contentColor = Color.White,
        ) {
            // MemberEditorContent returns a composable lambda, which the trailing () invokes at
            // once.
            MemberEditorContent(member, language, avatar, name, error, canDelete, onClose, confirmDelete, cancel, family)()
        }
    }
    // A new profile (null member) never gets the confirmation. For an existing one, it shows only
    // while the editor has set confirmDelete.
    if (member == null || !confirmDelete.value) return
    // Every path clears confirmDelete first. If family.delete refuses, the editor stays open with
    // its error line instead of closing.
    AlertDialog(
        onDismissRequest = { confirmDelete.value = false },
        title = { Text(familyText(language, "¿Eliminar a ${member.name}?", "Delete ${member.name}?")) },
        text = { Text(familyText(language, "Se borran sus favoritos y su progreso.", "Their favorites and progress are deleted.")) },
        confirmButton = {
            TextButton(
                onClick = {
                    confirmDelete.value = false
                    if (family.delete(member.id)) onClose() else error.value = true
                },
                content = DeleteLabel(language),
            )
        },
        dismissButton = { TextButton(onClick = { confirmDelete.value = false }, content = CancelLabel(cancel)) },
    )
}
