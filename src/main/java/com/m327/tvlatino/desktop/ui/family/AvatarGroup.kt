package com.m327.tvlatino.desktop.ui.family

// A band of avatar indices with its Spanish (`es`) and English (`en`) label.
internal data class AvatarGroup(
    val es: String,
    val en: String,
    val indices: IntRange,
)
