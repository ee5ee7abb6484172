package com.m327.tvlatino.desktop.ui

/** Estado al intentar inicializar vlcj en esta máquina. */
sealed class VlcState {
    /** VLC disponible; [pluginPath] es la ruta de plugins, si se conoce. */
    class Ok(val pluginPath: String?) : VlcState()

    /** VLC no está disponible; [reason] y [reasonEn] explican el motivo. */
    class Missing(val reason: String, val reasonEn: String) : VlcState()
}
