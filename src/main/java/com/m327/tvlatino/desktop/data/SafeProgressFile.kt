/*
 * A progress file kept twice: write puts the text into the `.pending` companion first, then into the
 * file itself, both atomically. readCandidates gives the contents newest first (the companion, then
 * the file), so a reader that skips what does not parse still finds the last good entries when one
 * of the two is damaged or a write stopped between them.
 */
package com.m327.tvlatino.desktop.data

import java.io.File

class SafeProgressFile(private val file: File) {
    private val pending = File(file.path + ".pending")

    fun readCandidates(): List<String> =
        listOf(pending, file).mapNotNull { f -> runCatching { f.readText() }.getOrNull() }

    /** False when either write failed. */
    fun write(text: String): Boolean = runCatching {
        atomicText(pending, text)
        atomicText(file, text)
        true
    }.getOrDefault(false)
}
