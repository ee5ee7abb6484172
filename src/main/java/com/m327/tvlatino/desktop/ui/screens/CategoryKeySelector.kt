package com.m327.tvlatino.desktop.ui.screens

// Stable lazy-list key for a category row.
internal val categoryKeySelector: (CatalogBrowserCategory) -> Any = { category -> "category:${category.id}" }
