/*
 * Renders a scrollable editor for adding or editing one family profile, with an avatar picker, a
 * single-line name field, an optional error line and a right-aligned row of action buttons. The
 * caller owns all editable state as MutableState holders (avatar, name, error, confirmDelete), and
 * the small callback objects write into those same holders, so edits survive recomposition and are
 * visible to the caller. A null member means adding a new profile and a non-null member means
 * editing, which changes the title, whether Delete can appear and what SaveMember receives. The
 * value -1 marks "no avatar chosen" throughout.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.FamilyMember
import com.m327.tvlatino.desktop.ui.components.entryAccent

internal class MemberEditorContent(
    private val member: FamilyMember?,
    private val language: AppLanguage,
    private val avatar: MutableState<Int>,
    private val name: MutableState<String>,
    private val error: MutableState<Boolean>,
    private val canDelete: Boolean,
    private val onClose: () -> Unit,
    private val confirmDelete: MutableState<Boolean>,
    private val cancel: String,
    private val family: FamilyUi
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The title depends only on whether a member was passed: for example, a null member
            // gives "Agregar perfil" or "Add profile", according to the language.
            val title = if (member == null) {
                familyText(language, "Agregar perfil", "Add profile")
            } else {
                familyText(language, "Editar perfil", "Edit profile")
            }
            // When adding, there is no stored avatar, so -1 is passed and the browser has no
            // original choice to mark.
            val memberAvatar = member?.avatar ?: -1
            // Keyed on the state holder, so the callback is rebuilt only when the caller hands in
            // a different MutableState, not on every value change.
            val onAvatarSelected = remember(avatar) { AvatarSelected(avatar) }
            AvatarBrowser(title, memberAvatar, avatar.value, language, onAvatarSelected)
            val onNameChanged = remember(name) { NameChanged(name) }
            OutlinedTextField(
                value = name.value,
                onValueChange = onNameChanged,
                modifier = Modifier.fillMaxWidth(),
                label = NameLabel(language),
                singleLine = true
            )
            // Shown only while the caller's error flag is set; DeleteRequest and SaveMember both
            // receive this holder and can change it.
            if (error.value) {
                FamilyError(language)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clear button is hidden when the avatar is already -1, so clearing is offered
                // only after an avatar has been chosen.
                if (avatar.value != -1) {
                    val onClearAvatar = remember(avatar) { ClearAvatar(avatar) }
                    TextButton(
                        onClick = onClearAvatar,
                        colors = ButtonDefaults.textButtonColors(contentColor = entryAccent),
                        content = ClearAvatarLabel(language)
                    )
                }
                // Delete is offered only for an existing member, and only when the caller allows
                // it through canDelete.
                if (member != null && canDelete) {
                    // Remembered once for the lifetime of this composition.
                    val onDeleteRequest = remember { DeleteRequest(error, confirmDelete) }
                    TextButton(
                        onClick = onDeleteRequest,
                        colors = ButtonDefaults.textButtonColors(contentColor = entryAccent),
                        content = DeleteLabel(language)
                    )
                }
                TextButton(
                    onClick = onClose,
                    colors = ButtonDefaults.textButtonColors(contentColor = entryAccent),
                    content = CancelLabel(cancel)
                )
                // A name made only of spaces, such as "  ", counts as blank and leaves Save
                // disabled.
                val canSave = name.value.isNotBlank()
                val stroke = BorderStroke(1.dp, entryAccent)
                val outlinedButtonColors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White)
                // SaveMember is built anew on each recomposition rather than remembered, so it
                // always holds the current member and state holders.
                OutlinedButton(
                    onClick = SaveMember(
                        family,
                        member,
                        onClose,
                        name,
                        avatar,
                        error
                    ),
                    enabled = canSave,
                    colors = outlinedButtonColors,
                    border = stroke,
                    content = SaveLabel(language)
                )
            }
        }
    }
}
