/*
 * One category entry of the catalog browser's side list, and the selection keys of its fixed rows
 * (category rows select "category:" plus their id, so the two kinds never meet).
 */
package com.m327.tvlatino.desktop.ui.screens

internal const val CATALOG_BROWSER_ALL = "all"
internal const val CATALOG_BROWSER_FAVORITES = "favorites"
internal const val CATALOG_BROWSER_FEATURED = "featured"

internal data class CatalogBrowserCategory(val id: String, val name: String)
