/*
 * Label of a cancel button, with the text the caller already chose for the language.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun CancelLabel(cancel: String): @Composable RowScope.() -> Unit = { Text(cancel) }
