/*
 * Turns a per-item key function into a lookup by index into items.
 * Maps a list index to its item key using the given key function.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
