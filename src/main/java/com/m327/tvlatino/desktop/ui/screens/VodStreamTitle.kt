/*
 * Function object mapping a VOD stream to its name passed through displayCatalogTitle.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle

internal object VodStreamTitle : (VodStream) -> String {
    override fun invoke(stream: VodStream) = displayCatalogTitle(stream.name)
}
