/*
 * Click handler that stores the chosen series in shared Compose state.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import com.m327.tvlatino.desktop.api.SeriesItem

internal class ShowsTabOpenSeries(private val opened: MutableState<SeriesItem?>) : (SeriesItem) -> Unit {
    override fun invoke(series: SeriesItem) {
        // Compose code that reads opened recomposes after this write.
        opened.value = series
    }
}
