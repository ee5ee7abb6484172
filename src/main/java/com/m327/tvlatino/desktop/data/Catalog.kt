/*
 * Builds the catalog from an Xtream API in two ways. The one-shot fetch waits for all six lists
 * and fails as a whole if any request fails. The progressive load writes each of its three
 * sections into a shared MutableStateFlow as soon as that section's two lists arrive. Sections
 * finish in any order and each changes only its own fields. catalogResult turns request failures
 * into null but lets cancellation through.
 * Catalog itself, at the end, is the value both build.
 */
package com.m327.tvlatino.desktop.data

import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.api.XtreamClient

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Carga completa: pide en paralelo categorías y contenido de live, VOD y series y
 *  devuelve el catálogo cuando han llegado las seis listas. */
suspend fun fetchCatalog(c: Credentials): Catalog = coroutineScope {
    val api = XtreamClient.create(c.server)
    val lcJ = async(Dispatchers.IO) { api.liveCategories(c.user, c.pass) }
    val lsJ = async(Dispatchers.IO) { api.liveStreams(c.user, c.pass, null) }
    val vcJ = async(Dispatchers.IO) { api.vodCategories(c.user, c.pass) }
    val vsJ = async(Dispatchers.IO) { api.vodStreams(c.user, c.pass, null) }
    val scJ = async(Dispatchers.IO) { api.seriesCategories(c.user, c.pass) }
    val srJ = async(Dispatchers.IO) { api.series(c.user, c.pass, null) }
    // If any request throws, coroutineScope cancels the other five and rethrows, so a partial
    // Catalog is never returned.
    Catalog(lcJ.await(), lsJ.await(), vcJ.await(), vsJ.await(), scJ.await(), srJ.await())
}

/** Carga progresiva desktop: 3 pantallas (live, VOD, series), cada una disponible en cuanto
 *  tiene categorías y contenido. Devuelve true si las 3 turnos llegaron por completo.
 *  Lee credenciales reales del caller y aísla fallos por turno (catalogResult): un
 *  turno que falla deja su parte vacía sin tumbar los otros. */
suspend fun loadCatalogProgressive(c: Credentials, flow: MutableStateFlow<Catalog>,
    api: XtreamApi = XtreamClient.create(c.server)): Boolean = coroutineScope {
    val live = async(Dispatchers.IO) {
        val cats = catalogResult { api.liveCategories(c.user, c.pass) }
        // Within a section the two requests run one after the other; only the three sections run
        // in parallel.
        val streams = catalogResult { api.liveStreams(c.user, c.pass, null) }
        if (cats != null && streams != null) {
            // A cancelled load stops here instead of writing its lists into the flow.
            ensureActive()
            // update reapplies the copy to the latest value, so concurrent sections never
            // overwrite each other's fields; streams with a null category_id are grouped under the
            // empty-string key.
            flow.update { it.copy(liveCategories = cats, liveStreams = streams, liveByCategory = streams.groupBy { s -> s.category_id.orEmpty() }) }
            true
        } else false
    }
    val vod = async(Dispatchers.IO) {
        val cats = catalogResult { api.vodCategories(c.user, c.pass) }
        val streams = catalogResult { api.vodStreams(c.user, c.pass, null) }
        if (cats != null && streams != null) {
            ensureActive()
            flow.update { it.copy(vodCategories = cats, vodStreams = streams, vodByCategory = streams.groupBy { s -> s.category_id.orEmpty() }) }
            true
        } else false
    }
    val series = async(Dispatchers.IO) {
        val cats = catalogResult { api.seriesCategories(c.user, c.pass) }
        val items = catalogResult { api.series(c.user, c.pass, null) }
        if (cats != null && items != null) {
            ensureActive()
            flow.update { it.copy(seriesCategories = cats, series = items, seriesByCategory = items.groupBy { s -> s.category_id.orEmpty() }) }
            true
        } else false
    }
    // For example, if live and series succeed but VOD fails, the flow holds two sections and the
    // result is false.
    listOf(live, vod, series).awaitAll().all { it }
}

private inline fun <T> catalogResult(request: () -> T): T? =
    try {
        request()
    } catch (cancelled: CancellationException) {
        // Rethrowing keeps coroutine cancellation working instead of reporting it as a failed
        // request.
        throw cancelled
    } catch (e: Exception) {
        // Any other Exception becomes null, which the section reads as failure.
        null
    }

/** The six lists of the catalog; the per-category maps default to the lists grouped by category_id
 *  (a null id under the empty-string key). */
data class Catalog(
    val liveCategories: List<Category> = emptyList(),
    val liveStreams: List<LiveStream> = emptyList(),
    val vodCategories: List<Category> = emptyList(),
    val vodStreams: List<VodStream> = emptyList(),
    val seriesCategories: List<Category> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
    val liveByCategory: Map<String, List<LiveStream>> = liveStreams.groupBy { it.category_id.orEmpty() },
    val vodByCategory: Map<String, List<VodStream>> = vodStreams.groupBy { it.category_id.orEmpty() },
    val seriesByCategory: Map<String, List<SeriesItem>> = series.groupBy { it.category_id.orEmpty() },
)
