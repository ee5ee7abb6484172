package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.ui.catalog.CatalogSearchIndex
import kotlinx.coroutines.CoroutineScope

// Builds the search index, handing it the context of the scope it runs in.
internal suspend fun <T> CoroutineScope.buildCatalogIndex(base: List<T>, itemName: (T) -> String) =
    CatalogSearchIndex.build(base, itemName, coroutineContext)
