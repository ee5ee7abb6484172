/*
 * A text switch between the sections of a tab (Home / Categories, the seasons of a series): the
 * selected one is bold in the accent colour.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.textMuted

@Composable
internal fun SectionChip(selected: Boolean, label: String, onClick: () -> Unit) =
    TextButton(onClick = onClick) {
        Text(label, color = if (selected) accentLight else textMuted, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
