/*
 * Caches up to limit values, each expiring ttl(value) milliseconds after storing by the default
 * clock. load returns a live entry via peek or stores fetch's result, then evicts the least
 * recently used key when over limit.
 */
package com.m327.tvlatino.desktop.guide

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class GuideCache<K : Any, V : Any>(
    private val limit: Int,
    private val clock: () -> Long = { System.nanoTime() / 1_000_000 },
    private val ttl: (V) -> Long,
) {
    private data class Entry<V>(val value: V, val expires: Long)

    // Access-ordered, so the first key is the least recently used one.
    private val entries = LinkedHashMap<K, Entry<V>>(16, 0.75f, true)

    fun peek(key: K): V? {
        val entry = entries[key] ?: return null
        /**
         * Expiry is inclusive: stored at 1000 with ttl 500, the entry is dropped at 1500.
         */
        if (clock() >= entry.expires) {
            entries.remove(key)
            return null
        }
        return entry.value
    }

    suspend fun load(key: K, fetch: suspend () -> V): V {
        currentCoroutineContext().ensureActive()
        peek(key)?.let { return it }
        val value = fetch()
        currentCoroutineContext().ensureActive()
        entries[key] = Entry(value, clock() + ttl(value))
        if (entries.size > limit) entries.remove(entries.keys.first())
        return value
    }
}
