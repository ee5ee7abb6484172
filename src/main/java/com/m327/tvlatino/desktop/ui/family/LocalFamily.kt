/*
 * Hands the signed-in service's family (roster and its select, save and delete callbacks) to the
 * screens below ServiceFamilySession, such as the settings tab's profile editor.
 */
package com.m327.tvlatino.desktop.ui.family

import androidx.compose.runtime.staticCompositionLocalOf

internal val LocalFamily = staticCompositionLocalOf<FamilyUi> { error("LocalFamily is not provided") }
