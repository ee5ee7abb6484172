package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.CatalogCache
import com.m327.tvlatino.desktop.data.Prefs

/**
 * Returns the [CatalogCache.Cached] catalog for the given [session].
 */
internal suspend fun loadSessionCatalog(session: Prefs.Session): CatalogCache.Cached? =
    CatalogCache.load(session)
