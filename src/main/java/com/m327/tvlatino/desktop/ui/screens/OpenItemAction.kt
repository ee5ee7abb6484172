/*
 * Binds one item to an open callback as a no-argument action.
 */
package com.m327.tvlatino.desktop.ui.screens

internal class OpenItemAction<T>(
    private val onOpen: (T) -> Unit,
    private val item: T,
) : () -> Unit {
    override fun invoke() {
        onOpen(item)
    }
}
