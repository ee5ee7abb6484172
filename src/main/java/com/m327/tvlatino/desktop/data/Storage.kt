/*
 * JSON file storage under the app directory (the same root as Brand.imageCacheDir). Reads fall back
 * to the given default when the file is missing or does not parse; writes go through atomicText.
 */
package com.m327.tvlatino.desktop.data

import java.io.File
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

object Storage {
    /** Read on each access, so the directory follows the user.home property. */
    val appDir: File get() = File(System.getProperty("user.home"), ".novera-stream")

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun <T> read(name: String, serializer: KSerializer<T>, default: T): T = readAt(File(appDir, name), serializer, default)

    fun <T> readAt(file: File, serializer: KSerializer<T>, default: T): T =
        runCatching { json.decodeFromString(serializer, file.readText()) }.getOrDefault(default)

    fun <T> write(name: String, serializer: KSerializer<T>, value: T) =
        atomicText(File(appDir, name), json.encodeToString(serializer, value))
}
