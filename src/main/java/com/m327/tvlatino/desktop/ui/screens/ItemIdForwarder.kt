/*
 * Wraps an item-to-id function in an object that forwards each call unchanged.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class ItemIdForwarder<T>(
    private val itemId: (T) -> Any,
) : (T) -> Any {
    override fun invoke(item: T): Any = itemId(item)
}
