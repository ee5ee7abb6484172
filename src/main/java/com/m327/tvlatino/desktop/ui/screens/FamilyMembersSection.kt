/*
 * Family members in the settings tab: each member of LocalFamily's roster with an edit button, and
 * add while there is room, both through the welcome picker's MemberEditorDialog; its Delete asks
 * for a confirmation before family.delete (the last member has no Delete).
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.FAMILY_LIMIT
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.ui.family.LocalFamily
import com.m327.tvlatino.desktop.ui.family.MemberEditorDialog
import com.m327.tvlatino.desktop.ui.family.familyText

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
    if (editing) MemberEditorDialog(target, family) { editing = false }
}
