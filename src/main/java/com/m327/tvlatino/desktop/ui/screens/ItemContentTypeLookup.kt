/*
 * Maps an index to its item's content type; an index outside items throws.
 * Maps a list index to its content type using the given type function.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class ItemContentTypeLookup(private val contentType: (Any?) -> (Any?), private val items: List<Any?>) : (Int) -> (Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
