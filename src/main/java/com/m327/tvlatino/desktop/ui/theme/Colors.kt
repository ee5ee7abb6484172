/*
 * The app's shared colours: a dark purple brand with a light lavender accent and a cyan focus
 * colour. Backgrounds are near-black so white text stays readable; glass panels are translucent
 * versions of the login card's fill.
 */
package com.m327.tvlatino.desktop.ui.theme

import androidx.compose.ui.graphics.Color

val bgDark = Color(0xFF07080F)
val SurfaceDark = Color(0xFF12131D)
val brandPurple = Color(0xFF582CFF)
val brandPurpleDeep = Color(0xFF2B1475)
val brandOrange = Color(0xFFFF8A3D)
val accentLight = Color(0xFFB7A4FF)
val accentStroke = Color(0x8CB7A4FF)
val focusHighlight = Color(0xFF00D4FF)
val borderSubtle = Color(0x26FFFFFF)
val panelGlass = Color(0xCC0A0F1C)
val panelGlassSoft = Color(0x8C0A0F1C)
val textPrimary = Color(0xFFF2F3F7)
val textMuted = Color(0xFFA3A9B7)
