/*
 * Draws a 15 dp star icon whose tint shows favorite status and whose description joins the action
 * and label.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.m327.tvlatino.desktop.ui.theme.accentLight

internal class FavoriteStarIcon(
    private val action: String,
    private val label: String,
    private val favorite: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Favorites take the theme accent and others white at 52% alpha; for example, action "Add"
        // with label "Show" is described as "Add: Show".
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = "$action: $label",
            modifier = Modifier.size(15.dp),
            tint = if (favorite) accentLight else Color.White.copy(alpha = 0.52f),
        )
    }
}
