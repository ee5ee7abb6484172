/*
 * Refreshes server groups under ServerConfig.mutex by merging a remote fetch into the cached
 * groups, then keeping the result in memory and saving it to disk.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.coroutines.sync.withLock

internal suspend fun loadGroupsLocked(): ServerGroups? {
    return ServerConfig.mutex.withLock {
        // With neither an in-memory nor an on-disk cache, this returns null without fetching
        // remotely.
        val cached = ServerConfig.lastGroups ?: ServerConfig.loadCache() ?: return null
        val fresh =
            ServerRouting.merge(
                remote = ServerConfig.fetchRemote(),
                cached = cached,
            )

        ServerConfig.lastGroups = fresh
        if (fresh != cached || ServerConfig.cacheDirty) {
            // A failed save sets cacheDirty, so the next call saves again even when the groups are
            // unchanged.
            ServerConfig.cacheDirty = !ServerConfig.saveCache(fresh)
        }
        fresh
    }
}
