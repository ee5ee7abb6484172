package com.m327.tvlatino.desktop.guide

/**
 * The outcome of asking the provider for a schedule.
 *
 * [value] is **`null` when the call FAILED, not when it found nothing**, so a
 * failure can be told apart from an empty schedule.
 */
data class GuideResult<out T>(val value: T?)
