/*
 * Loads the saved UI language once, when the object is first used, and exposes it as a flow. set
 * writes the choice to language.json in Storage.appDir before publishing it.
 */
package com.m327.tvlatino.desktop.data

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

/**
 * App-level UI language preference, kept in its own file in the app directory
 * rather than in the per-session storage.
 */
object LanguagePrefs {
    @Serializable
    private data class LanguageBlob(val language: AppLanguage = AppLanguage.ES)

    private const val FILE = "language.json"
    private val _flow = MutableStateFlow(Storage.read(FILE, LanguageBlob.serializer(), LanguageBlob()).language)
    val flow: StateFlow<AppLanguage> = _flow.asStateFlow()

    fun set(language: AppLanguage) {
        // The JSON is built by hand from the enum name and matches LanguageBlob's single field.
        atomicText(File(Storage.appDir, FILE), "{\"language\":\"${language.name}\"}")
        _flow.value = language
    }
}
