/*
 * Ends a Compose effect by marking the shared flag disposed and then releasing whatever component
 * the shared reference holds, if any. rememberVlcSurface builds the player's video surface once VLC
 * is found (null while it looks), and releases it through this effect.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

private class VlcSurfaceDisposable(
    private val disposed: AtomicBoolean,
    private val owned: AtomicReference<CallbackMediaPlayerComponent?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The flag is set before the release, so holders of it observe disposal first.
        disposed.set(true)
        owned.get()?.let(::releaseVlcComponent)
    }
}

internal fun releaseVlcComponent(component: CallbackMediaPlayerComponent) {
    runCatching { component.mediaPlayer().controls().stop() }
    runCatching { component.release() }
}

@Composable
internal fun rememberVlcSurface(): VlcSurface? {
    val disposed = remember { AtomicBoolean(false) }
    val owned = remember { AtomicReference<CallbackMediaPlayerComponent?>() }
    val surface = remember { mutableStateOf<VlcSurface?>(null) }
    DisposableEffect(Unit) { VlcSurfaceDisposable(disposed, owned) }
    LaunchedEffect(Unit) {
        surface.value = when (val state = withContext(Dispatchers.IO) { vlcState }) {
            is VlcState.Missing -> VlcSurface(failure = state)
            is VlcState.Ok -> runCatching { CallbackMediaPlayerComponent() }.fold(
                { component ->
                    // A surface made after the player closed is released at once.
                    if (disposed.get()) releaseVlcComponent(component) else owned.set(component)
                    VlcSurface(component)
                },
                { VlcSurface(failure = VlcState.Missing("No se pudo iniciar VLC: ${it.message}", "Could not start VLC: ${it.message}")) },
            )
        }
    }
    return surface.value
}
