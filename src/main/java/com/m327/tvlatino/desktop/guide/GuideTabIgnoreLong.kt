/*
 * Callback that takes a Long and does nothing, for callers that ignore it.
 */
package com.m327.tvlatino.desktop.guide

object GuideTabIgnoreLong : (Long) -> Unit {
    override fun invoke(value: Long) {
    }
}
