/*
 * Groups search hits by kind; empty is true only when all three lists are empty.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream

/** Resultado de la búsqueda: canales, películas y series. */
internal data class SearchMatches(
    val channels: List<LiveStream>,
    val movies: List<VodStream>,
    val series: List<SeriesItem>
) {
    val empty get() = channels.isEmpty() && movies.isEmpty() && series.isEmpty()
}
