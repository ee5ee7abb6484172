/*
 * Keys each category row by its id, so a row keeps its identity when the list reorders.
 */
package com.m327.tvlatino.desktop.ui.screens

internal val CategoryKey: (CatalogBrowserCategory) -> Any = { it.id }
