/*
 * Picks the Spanish or the English form of a family-screen text for the app language.
 */
package com.m327.tvlatino.desktop.ui.family

import com.m327.tvlatino.desktop.data.AppLanguage

fun familyText(language: AppLanguage, es: String, en: String): String =
    if (language == AppLanguage.ES) es else en
