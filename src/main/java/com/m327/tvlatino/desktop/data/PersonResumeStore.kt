/*
 * Holds a newest-first list of resume entries keyed by streamId and kind, loaded once at
 * construction and published as a StateFlow. Both mutators run on the IO dispatcher under one
 * mutex, set the flow, then persist the whole list as JSON.
 */
package com.m327.tvlatino.desktop.data

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class PersonResumeStore(file: File) {
    private val progressFile = SafeProgressFile(file)
    private val ser = ListSerializer(ResumeEntry.serializer())
    private val mutex = Mutex()
    /**
     * Cap on stored entries; entries past it are dropped from the end.
     */
    private val MAX = 30

    private val _flow = MutableStateFlow(read())
    val entries: StateFlow<List<ResumeEntry>> = _flow.asStateFlow()

    // Returns the first candidate content that parses; empty if none does.
    private fun read(): List<ResumeEntry> {
        for (content in progressFile.readCandidates()) {
            val parsed = runCatching {
                Json { ignoreUnknownKeys = true }.decodeFromString(ser, content)
            }.getOrNull()
            if (parsed != null) return parsed
        }
        return emptyList()
    }

    suspend fun upsert(e: ResumeEntry): Boolean = withContext(Dispatchers.IO) {
        mutex.withLock {
            val cur = _flow.value.filterNot { it.streamId == e.streamId && it.kind == e.kind }
            // Removing the same key before prepending moves a replayed entry to the front; with 30
            // stored and a new key, the 30th is dropped.
            val next = (listOf(e) + cur).take(MAX)
            _flow.value = next
            // The flow is set before writing, so observers see the change whatever write returns;
            // that Boolean becomes the result.
            progressFile.write(Json.encodeToString(ser, next))
        }
    }

    suspend fun remove(streamId: Int, kind: String): Boolean = withContext(Dispatchers.IO) {
        mutex.withLock {
            val next = _flow.value.filterNot { it.streamId == streamId && it.kind == kind }
            _flow.value = next
            progressFile.write(Json.encodeToString(ser, next))
        }
    }
}
