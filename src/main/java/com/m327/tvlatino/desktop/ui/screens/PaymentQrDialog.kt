package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable

import com.m327.tvlatino.desktop.data.AppLanguage

/** Diálogo de pago con QR. */
@Composable
fun PaymentQrDialog(
    user: String,
    language: AppLanguage,
    onDismiss: () -> Unit,
    onNotify: (String) -> Unit,
) {
    // En escritorio no muestra contenido.
}
