/*
 * Callable that ends the whole JVM process with exit status 0 when invoked.
 */
package com.m327.tvlatino.desktop.ui

import kotlin.system.exitProcess

internal object ExitAction : () -> Unit {
    override fun invoke() {
        exitProcess(0)
    }
}
