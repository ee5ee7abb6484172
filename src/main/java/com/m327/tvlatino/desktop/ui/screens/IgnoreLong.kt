/*
 * A no-op callback for parameters of type (Long) -> Unit.
 */
package com.m327.tvlatino.desktop.ui.screens

/** Callback que ignora su argumento. */
private object IgnoreLong : (Long) -> Unit {
    override fun invoke(value: Long) = Unit
}
