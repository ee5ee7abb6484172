package com.m327.tvlatino.desktop.ui.family

import com.m327.tvlatino.desktop.data.FamilyRoster

/** The family roster together with its select, save and delete callbacks. */
internal class FamilyUi(
    val roster: FamilyRoster,
    val select: (String) -> Boolean,
    val save: (id: String?, name: String, avatarIndex: Int) -> Boolean,
    val delete: (String) -> Boolean,
)
