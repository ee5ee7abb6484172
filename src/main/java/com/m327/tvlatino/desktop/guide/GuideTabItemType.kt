/*
 * Content-type lookup that always returns null, after reading items[index], which throws for an
 * out-of-range index.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.LiveStream

class GuideTabItemType(private val items: List<LiveStream>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup only touches the item.
        items.get(index)
        return null
    }
}
