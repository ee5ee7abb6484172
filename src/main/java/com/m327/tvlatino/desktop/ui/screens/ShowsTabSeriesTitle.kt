/*
 * Gets a series' rail title by passing its name through displayCatalogTitle.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.ui.catalog.displayCatalogTitle

/**
 * As a singleton, every rail shares this one function instance.
 */
internal object ShowsTabSeriesTitle : (SeriesItem) -> String {
    override fun invoke(series: SeriesItem) =
        displayCatalogTitle(series.name)
}
