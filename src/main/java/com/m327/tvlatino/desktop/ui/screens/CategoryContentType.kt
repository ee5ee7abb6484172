/*
 * Supplies a null content type, so every category row shares one type.
 */
package com.m327.tvlatino.desktop.ui.screens

internal val CategoryContentType: (CatalogBrowserCategory) -> Any? = { null }
