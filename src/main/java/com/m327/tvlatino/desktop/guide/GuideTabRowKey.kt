/*
 * Lazy-list key function that returns the row's stream_id and ignores the index.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.LiveStream

object GuideTabRowKey : (Int, LiveStream) -> Any {
    override fun invoke(index: Int, row: LiveStream): Any {
        return row.stream_id
    }
}
