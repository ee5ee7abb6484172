/*
 * Family members in the settings tab: each member of LocalFamily's roster with an edit button, and
 * add while there is room, both through MemberEditorContent in a dialog; its Delete asks for a
 * confirmation before family.delete (the last member has no Delete).
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.FAMILY_LIMIT
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.ui.family.LocalFamily
import com.m327.tvlatino.desktop.ui.family.MemberEditorContent
import com.m327.tvlatino.desktop.ui.family.familyText
import com.m327.tvlatino.desktop.ui.theme.SurfaceDark

@Composable
internal fun FamilyMembersSection(language: AppLanguage) {
    val family = LocalFamily.current
    val members = family.roster.members
    // The editor edits target, or adds a member when target is null.
    var editing by remember { mutableStateOf(false) }
    var target by remember { mutableStateOf<FamilyMember?>(null) }
    SettingsHeading(familyText(language, "Perfiles de la familia", "Family profiles"))
    for (member in members) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(member.name, color = Color.White, modifier = Modifier.weight(1f))
            TextButton(onClick = { target = member; editing = true }) { Text(familyText(language, "Editar", "Edit")) }
        }
    }
    if (members.size < FAMILY_LIMIT) {
        TextButton(onClick = { target = null; editing = true }) { Text(familyText(language, "Agregar perfil", "Add profile")) }
    }
    if (!editing) return
    val member = target
    val close = { editing = false }
    val avatar = remember(member) { mutableStateOf(member?.avatar ?: -1) }
    val name = remember(member) { mutableStateOf(member?.name.orEmpty()) }
    val error = remember(member) { mutableStateOf(false) }
    val confirmDelete = remember(member) { mutableStateOf(false) }
    Dialog(onDismissRequest = close) {
        Surface(shape = RoundedCornerShape(16.dp), color = SurfaceDark) {
            MemberEditorContent(
                member, language, avatar, name, error, members.size > 1, close, confirmDelete,
                familyText(language, "Cancelar", "Cancel"), family,
            )()
        }
    }
    if (confirmDelete.value && member != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(familyText(language, "¿Eliminar a ${member.name}?", "Delete ${member.name}?")) },
            confirmButton = {
                TextButton(onClick = { confirmDelete.value = false; if (family.delete(member.id)) close() else error.value = true }) {
                    Text(familyText(language, "Eliminar", "Delete"))
                }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text(familyText(language, "Cancelar", "Cancel")) } },
        )
    }
}
