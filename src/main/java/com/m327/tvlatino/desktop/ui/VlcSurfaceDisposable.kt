/*
 * Ends a Compose effect by marking the shared flag disposed and then releasing whatever component
 * the shared reference holds, if any.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

private class VlcSurfaceDisposable(
    private val disposed: AtomicBoolean,
    private val owned: Ref.ObjectRef<CallbackMediaPlayerComponent?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The flag is set before the release, so holders of it observe disposal first.
        disposed.set(true)
        owned.element?.let(::releaseVlcComponent)
    }
}
