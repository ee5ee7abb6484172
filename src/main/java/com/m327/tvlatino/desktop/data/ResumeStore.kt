/*
 * Routes resume-entry reads to whichever person store is currently bound.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Exposes the resume entries of the currently bound [PersonResumeStore],
 * or an empty list when none is bound.
 */
object ResumeStore {
    private val empty = MutableStateFlow<List<ResumeEntry>>(emptyList()).asStateFlow()

    internal var active: PersonResumeStore? = null

    /**
     * The getter re-reads active on every access, so collectors started before a rebinding keep
     * following the old store's flow.
     */
    val entries: StateFlow<List<ResumeEntry>>
        get() = active?.entries ?: empty

    /** Binds the family member's store that entries reads from. */
    fun setActive(store: PersonResumeStore?) {
        active = store
    }
}
