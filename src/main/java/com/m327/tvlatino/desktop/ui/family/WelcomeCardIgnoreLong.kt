/*
 * Provides a (Long) -> Unit callback that ignores its argument.
 */
package com.m327.tvlatino.desktop.ui.family

// Accepts a value and does nothing with it.
private object WelcomeCardIgnoreLong : (Long) -> Unit {
    override fun invoke(value: Long) {
    }
}
