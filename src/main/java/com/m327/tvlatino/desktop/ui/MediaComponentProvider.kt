/*
 * Supplier that always returns the same CallbackMediaPlayerComponent it was built with and never
 * creates a new one.
 */
package com.m327.tvlatino.desktop.ui

import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

internal class MediaComponentProvider(
    private val mediaComponent: CallbackMediaPlayerComponent,
) : () -> CallbackMediaPlayerComponent {
    override fun invoke() = mediaComponent
}
