/*
 * Looks for the VLC libraries once per run with vlcj's native discovery (the system's usual
 * places, jna.library.path, vlcj.config, VLC_PLUGIN_PATH). Found: VlcState.Ok with the plugin
 * folder when there is one; not found or not loadable: VlcState.Missing with the reason to show.
 */
package com.m327.tvlatino.desktop.ui

import java.io.File
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

internal val vlcState: VlcState by lazy {
    val discovery = NativeDiscovery()
    val found = runCatching { discovery.discover() }.getOrDefault(false)
    if (found) {
        VlcState.Ok(discovery.discoveredPath()?.let { dir ->
            listOf("plugins", "vlc/plugins").map { File(dir, it) }.firstOrNull { it.isDirectory }?.path
        })
    } else {
        VlcState.Missing(
            "No se encontró VLC en este equipo. Instala VLC (reproductor multimedia) para ver canales, películas y series.",
            "VLC was not found on this computer. Install the VLC media player to watch channels, movies and series.",
        )
    }
}
