/*
 * Turns a category name that starts with a two-letter country code ("MX | Acción", "US: Drama")
 * into that country's flag emoji; other names get an empty string.
 */
package com.m327.tvlatino.desktop.ui.screens

import java.util.Locale

private val countryPrefix = Regex("^\\s*\\|?\\s*([A-Za-z]{2})\\s*[|:\\-]")
private val countries = Locale.getISOCountries().toSet()

internal fun flagForCategoryName(name: String?): String {
    val code = name?.let { countryPrefix.find(it)?.groupValues?.get(1)?.uppercase() } ?: return ""
    // "LA|" is the Latino prefix of catalog names, not Laos.
    if (code !in countries || code == "LA") return ""
    // Each letter maps to its regional indicator symbol; the pair renders as the flag.
    return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
