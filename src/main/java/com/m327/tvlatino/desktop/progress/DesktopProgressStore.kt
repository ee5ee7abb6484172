/*
 * Local store of one member's playback progress: the whole map as JSON in a SafeProgressFile, so
 * the last good copy is still read when the main file is damaged.
 */
package com.m327.tvlatino.desktop.progress

import com.m327.tvlatino.desktop.data.SafeProgressFile
import com.m327.tvlatino.desktop.data.Storage
import java.io.File
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Progress file inside the app data directory. */
fun defaultProgressFile(): File = File(Storage.appDir, "progress.json")

class DesktopProgressStore(file: File = defaultProgressFile()) {
    private val progressFile = SafeProgressFile(file)
    private val ser = MapSerializer(String.serializer(), PlaybackEntry.serializer())
    private val json = Json { ignoreUnknownKeys = true }

    /** The first candidate that parses; empty when none does. */
    fun loadAll(): Map<String, PlaybackEntry> = progressFile.readCandidates().firstNotNullOfOrNull {
        runCatching { json.decodeFromString(ser, it) }.getOrNull()
    } ?: emptyMap()

    fun saveAll(entries: Map<String, PlaybackEntry>): Boolean = progressFile.write(json.encodeToString(ser, entries))
}
