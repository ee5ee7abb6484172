/*
 * Phases that PlaybackRecovery moves through, each carrying the label shown in the diagnostic
 * text.
 */
package com.m327.tvlatino.desktop.ui

/** Phases of the playback recovery state machine, with their display labels. */
enum class PlaybackPhase(val label: String) {
    IDLE("En espera"),
    STARTING("Abriendo"),
    PLAYING("Reproduciendo"),
    PAUSED("Pausado"),
    RETRY_WAIT("Reconectando"),
    ENDED("Sin reproducción"),
    EXHAUSTED("Sin señal"),
}
