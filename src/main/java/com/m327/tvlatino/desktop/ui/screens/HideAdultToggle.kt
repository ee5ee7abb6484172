/*
 * A stateless callback that writes each new toggle value directly into ParentalControl.hideAdult.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.ParentalControl

internal object HideAdultToggle : (Boolean) -> Unit {
    override fun invoke(newVal: Boolean) {
        ParentalControl.hideAdult = newVal
    }
}
