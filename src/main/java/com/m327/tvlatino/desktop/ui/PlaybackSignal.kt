/*
 * Player events fed to PlaybackRecovery.observe; only PROGRESS counts as playback advancing.
 */
package com.m327.tvlatino.desktop.ui

enum class PlaybackSignal { WAITING, PROGRESS, FAILED }
