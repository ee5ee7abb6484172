/*
 * Ranks a track's language for the player's track lists: Spanish first, then English, then the
 * rest. The text may be a code ("es", "eng") or a VLC track name ("Pista 1 - [Español]").
 * preferredTrack picks the first track of a preferred language code, or none for "auto"/"off".
 */
package com.m327.tvlatino.desktop.ui

private val spanishWords = Regex("\\b(es|spa|esp|español|espanol|spanish|castellano|latino)\\b", RegexOption.IGNORE_CASE)
private val englishWords = Regex("\\b(en|eng|english|inglés|ingles)\\b", RegexOption.IGNORE_CASE)

fun languagePriority(lang: String): Int = when {
    spanishWords.containsMatchIn(lang) -> 0
    englishWords.containsMatchIn(lang) -> 1
    else -> 2
}

/** The id of the first track in the preferred language ("es" or "en"); null for any other code. */
internal fun preferredTrack(tracks: List<Pair<Int, String>>, code: String): Int? {
    val wanted = languagePriority(code).takeIf { it < 2 && code.length == 2 } ?: return null
    return tracks.firstOrNull { it.first != -1 && languagePriority(it.second) == wanted }?.first
}
