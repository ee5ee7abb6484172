/*
 * The welcome picker shown after sign-in: a card per family member (avatar and name) that chooses
 * that member, an edit button on each card, an add card while the family has room, and Back. Adding
 * and editing (with delete) run in MemberEditorDialog.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.FAMILY_LIMIT
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.ui.components.BrandBackground
import com.m327.tvlatino.desktop.ui.components.cinemaPosterFocus
import com.m327.tvlatino.desktop.ui.components.entryAccent
import com.m327.tvlatino.desktop.ui.components.entrySecondary

/**
 * members is read from family.roster on every composition. A click on a card calls family.select
 * with that member's id, while the edit button below it only opens the editor.
 */
@Composable
internal fun WelcomeFamily(serviceName: String, family: FamilyUi, onBack: () -> Unit) {
    // Collecting the language as state makes every text on this screen switch when the app
    // language changes.
    val language by LanguagePrefs.flow.collectAsState()
    // The editor is open while editorOpen is set; editing is null when adding.
    var editorOpen by remember { mutableStateOf(false) }
    // Each click sets editing before editorOpen, so the dialog opens on the right member. A null
    // editing makes the dialog add a profile.
    var editing by remember { mutableStateOf<FamilyMember?>(null) }
    val members = family.roster.members
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        BrandBackground(true)
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(familyText(language, "¿Quién está viendo?", "Who's watching?"), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(serviceName, color = entrySecondary, fontSize = 13.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
                members.forEach { member ->
                    WelcomeCard(member.avatar, member.name, onClick = { family.select(member.id) }) {
                        IconButton(onClick = { editing = member; editorOpen = true }) {
                            Icon(Icons.Default.Edit, familyText(language, "Editar ${member.name}", "Edit ${member.name}"), tint = entrySecondary)
                        }
                    }
                }
                // The add card shows only while members.size is below FAMILY_LIMIT. Once the
                // family is full it disappears, leaving only select and edit.
                if (members.size < FAMILY_LIMIT) {
                    // -2 marks the add card for WelcomeCard and is distinct from -1 ("no avatar
                    // chosen"). Its extra slot is empty, so it has no edit button.
                    WelcomeCard(-2, familyText(language, "Agregar perfil", "Add profile"), onClick = { editing = null; editorOpen = true }) {}
                }
            }
            TextButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = entrySecondary)
                Text(familyText(language, "Volver", "Back"), color = entrySecondary, modifier = Modifier.padding(start = 6.dp))
            }
        }
    }
    // The dialog is composed after the Box. Its onClose only clears editorOpen, and editing keeps
    // its value until the next click sets it.
    if (editorOpen) MemberEditorDialog(editing, family) { editorOpen = false }
}

// One card: the avatar (a plus for -2, the add card), the name under it, then the extra row.
@Composable
private fun WelcomeCard(avatar: Int, name: String, onClick: () -> Unit, extra: @Composable () -> Unit) {
    // One interaction source is shared by hoverable and clickable, so both the focus and hover
    // states below come from it.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val hovered by interaction.collectIsHoveredAsState()
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(132.dp)) {
        // With indication null there is no default click feedback. The cinemaPosterFocus ring, lit
        // while focused or hovered, is the only visual response.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .cinemaPosterFocus(focused || hovered)
                .hoverable(interaction)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .padding(10.dp),
        ) {
            // -2 draws a plus on a faint white circle instead of calling MemberAvatar.
            if (avatar == -2) {
                Box(Modifier.size(112.dp).background(Color(0x26FFFFFF), CircleShape), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Add, null, Modifier.size(48.dp), tint = entryAccent)
                }
            } else {
                MemberAvatar(avatar, name, 112.dp)
            }
            Text(name, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
        }
        // extra is placed below the clickable column, so the edit button sits outside the focus
        // ring and its click does not select the member.
        extra()
    }
}
