/*
 * The editor's avatar picker: the title, then one band per AvatarGroup with its label and a
 * scrolling row of the band's avatars. The chosen avatar gets an accent ring and the member's
 * stored one a thin white ring; a click hands the index to onAvatarSelected.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.components.entryAccent
import com.m327.tvlatino.desktop.ui.components.entrySecondary

// The bands cover every index of avatarResources once, in order.
private val avatarGroups = listOf(
    AvatarGroup("Infantiles", "Kids", 0..15),
    AvatarGroup("Galaxia", "Galaxy", 16..28),
    AvatarGroup("Personajes", "Characters", 29..43),
    AvatarGroup("Más avatares", "More avatars", 44..72),
)

@Composable
internal fun AvatarBrowser(
    title: String,
    memberAvatar: Int,
    avatar: Int,
    language: AppLanguage,
    onAvatarSelected: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        avatarGroups.forEach { group ->
            Text(familyText(language, group.es, group.en), color = entrySecondary, fontSize = 11.sp)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(group.indices.toList()) { index ->
                    val ring = when (index) {
                        avatar -> Modifier.border(3.dp, entryAccent, CircleShape)
                        memberAvatar -> Modifier.border(1.dp, Color.White, CircleShape)
                        else -> Modifier
                    }
                    MemberAvatar(
                        index,
                        "",
                        56.dp,
                        ring
                            .clickable { onAvatarSelected(index) }
                            .semantics {
                                contentDescription = "Avatar ${index + 1}"
                                selected = index == avatar
                            },
                    )
                }
            }
        }
    }
}
