/*
 * Looks up the item at index in items and passes the index and item to key, so the key can follow
 * the item rather than its position.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.LiveStream

class GuideTabItemKey(private val key: (Int, LiveStream) -> Any, private val items: List<LiveStream>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
