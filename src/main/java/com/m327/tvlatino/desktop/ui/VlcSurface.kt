package com.m327.tvlatino.desktop.ui

import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

/** Superficie de vídeo embebida, o el fallo al crearla. */
class VlcSurface(val component: CallbackMediaPlayerComponent? = null, val failure: VlcState.Missing? = null)
