/*
 * Acts as a no-argument function that supplies a scroll state for lazy grids.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

// Creates a grid state with the default first visible item index and scroll offset.
internal object CatalogCategoryGridStateFactory : () -> LazyGridState {
    /**
     * Each call builds a new state, so callers never share scroll position.
     */
    override fun invoke(): LazyGridState = LazyGridState()
}
