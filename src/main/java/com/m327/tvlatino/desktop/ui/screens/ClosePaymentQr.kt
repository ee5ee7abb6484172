/*
 * A callback that hides the payment QR by setting its shared visibility flag to false.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePaymentQr(
    private val showPaymentQr: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPaymentQr.value = false
    }
}
