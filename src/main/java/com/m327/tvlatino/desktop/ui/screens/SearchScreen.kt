/*
 * Shows a full-screen search over live channels, movies and series, taken from a catalog that is
 * either passed in or fetched with the given credentials. Each of the three lists becomes a title
 * index built on a background dispatcher. Any change to the normalised query or to an index
 * creates a fresh result holder, and that holder's effect runs the match through
 * afterCatalogSearchDebounce. The screen picks what to render from query length, result presence
 * and loading. Key handlers move focus between the text field and the result rails, and results
 * appear as keyed sections of horizontal rails that report clicks through the callbacks.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.ui.catalog.CatalogSearchIndex
import com.m327.tvlatino.desktop.ui.catalog.afterCatalogSearchDebounce
import com.m327.tvlatino.desktop.ui.catalog.catalogMetadata
import com.m327.tvlatino.desktop.ui.catalog.normalizeCatalogSearch
import com.m327.tvlatino.desktop.ui.theme.bgDark

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs one catalog request and turns any ordinary failure into an empty list, so one failing
 * category leaves the others usable. CancellationException is caught first and rethrown, so a
 * cancelled coroutine still stops instead of quietly producing an empty result.
 */
internal suspend fun <T> searchCatalogFetch(fetch: suspend () -> List<T>): List<T> {
    return try {
        fetch()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        emptyList()
    }
}

@Composable
fun SearchScreen(
    c: Credentials,
    onDismiss: () -> Unit,
    onPlayChannel: (LiveStream) -> Unit,
    onPlayMovie: (VodStream) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    catalog: Catalog? = null,
    catalogLoading: Boolean = false,
) {
    var query by remember { mutableStateOf("") }
    // Keyed on the credentials, so switching accounts drops the previously fetched catalog and the
    // screen goes back to loading.
    var fetched by remember(c) { mutableStateOf<Catalog?>(null) }
    val data = catalog ?: fetched
    // With a catalog passed in, the caller's catalogLoading flag decides; otherwise the screen
    // counts as loading until the local fetch has stored a catalog.
    val loading = catalog?.let { catalogLoading } ?: (data == null)
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    val field = remember { FocusRequester() }
    val searchFocus = LocalFocusManager.current

    // Keyed on whether a catalog was supplied as well as on the credentials. When a catalog
    // arrives from the caller, this effect restarts and the local fetch is cancelled and skipped.
    LaunchedEffect(c, catalog != null) {
        if (catalog == null) {
            val api = XtreamClient.create(c.server)
            // coroutineScope makes the assignment happen only after the scope and any coroutines
            // started inside it have completed.
            fetched = coroutineScope { loadCatalog(api, c) }
        }
    }
    // Runs once per entry into composition, so the text field has focus as soon as the screen
    // opens.
    LaunchedEffect(Unit) { field.requestFocus() }

    val channels = data?.liveStreams.orEmpty()
    val movies = data?.vodStreams.orEmpty()
    val series = data?.series.orEmpty()

    // Title indexes are built off the UI thread once the catalog arrives. `null`
    // means "still indexing" (caller shows the loading state below).
    val channelIndex by rememberTitleIndex(channels, ::channelTitle)
    val movieIndex by rememberTitleIndex(movies, ::movieTitle)
    val seriesIndex by rememberTitleIndex(series, ::seriesTitle)

    // Normalised once per query change.
    val wanted = remember(query) { normalizeCatalogSearch(query) }
    // A single state holder for matches. `null` = nothing to show (too short or
    // still pending). A new holder is created whenever the query or an index
    // changes, so an older result never outlives its inputs.
    val resultState = remember(wanted, channelIndex, movieIndex, seriesIndex) {
        mutableStateOf<SearchMatches?>(null)
    }
    // Keyed on the holder, so a new holder cancels the previous run. For example, typing a third
    // letter abandons the pending match for the first two letters before it can write a stale
    // result.
    LaunchedEffect(resultState) {
        // Below two normalised characters the holder stays null; the when block further down shows
        // the length hint for that case, not a spinner.
        if (wanted.length < 2) {
            return@LaunchedEffect
        }
        // The delegated index values are copied into locals so the null check smart-casts them and
        // the match uses one consistent snapshot.
        val chIdx = channelIndex
        val mvIdx = movieIndex
        val srIdx = seriesIndex
        if (chIdx == null || mvIdx == null || srIdx == null) {
            // Indexes still building; this effect runs again once they are ready.
            return@LaunchedEffect
        }
        // The match runs inside afterCatalogSearchDebounce, and its return value is stored in the
        // holder that started this run.
        resultState.value = afterCatalogSearchDebounce {
            matchSearch(chIdx, wanted, mvIdx, srIdx)
        }
    }
    val results = resultState.value

    val hint = if (spanish) "Buscar canales, películas y series" else "Search channels, movies and series"

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) false
                else when {
                    e.isCtrlPressed && e.key == Key.F -> { field.requestFocus(); true }
                    e.key == Key.Escape -> {
                        // Escape is staged: with text present the first press clears the query and
                        // refocuses the field, and a second press on the empty field leaves the
                        // screen.
                        if (query.isEmpty()) onDismiss() else { query = ""; field.requestFocus() }
                        true
                    }
                    else -> false
                }
            },
        color = bgDark,
    ) {
        Column(Modifier.fillMaxSize().padding(top = 24.dp)) {

            Row(
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismiss) { backIcon(spanish) }
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(field)
                        .onPreviewKeyEvent { e ->
                            if (e.type != KeyEventType.KeyDown) false
                            else when (e.key) {
                                // Down and Tab leave the field only when there are results to land
                                // on. Otherwise they return false, and the text field processes
                                // the key as usual.
                                Key.DirectionDown -> {
                                    // moveFocus returns whether focus actually moved, so the key
                                    // is consumed only on success.
                                    if (results == null || results.empty) false
                                    else searchFocus.moveFocus(FocusDirection.Down)
                                }
                                Key.Tab -> {
                                    if (results == null || results.empty) false
                                    else searchFocus.moveFocus(FocusDirection.Next)
                                }
                                else -> false
                            }
                        },
                    singleLine = true,
                    label = { Text(hint) },
                    leadingIcon = { Text("⌕") },
                    trailingIcon = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            if (query.isNotEmpty()) {
                                IconButton(onClick = { query = ""; field.requestFocus() }) {
                                    Text("✕", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Search),
                )
            }

            when {
                // The order of the branches matters. The length hint comes first, so a short query
                // never shows a spinner.
                wanted.length < 2 -> SearchMessage(
                    if (spanish) "Escribe al menos 2 caracteres"
                    else "Type at least 2 characters"
                )

                // Since && binds tighter than ||, this reads as null, or empty while loading. An
                // empty result from a partly loaded catalog therefore keeps showing Searching
                // instead of a premature no-results message.
                results == null || results.empty && loading ->
                    SearchMessage(if (spanish) "Buscando…" else "Searching…", pending = true)

                // results is smart-cast to non-null here because the previous branch already
                // handled null.
                results.empty -> SearchMessage(
                    if (spanish) "No hay resultados para «$query»."
                    else "No results for ‘$query’."
                )

                else -> SearchResults(
                    result = results,
                    spanish = spanish,
                    onPlayChannel = onPlayChannel,
                    onPlayMovie = onPlayMovie,
                    onOpenSeries = onOpenSeries,
                )
            }
        }
    }
}

@Composable
private fun <T> rememberTitleIndex(items: List<T>, title: (T) -> String): State<CatalogSearchIndex<T>?> {
    // Keyed on the list instance, so a new list gets a fresh null holder; the caller treats null
    // as still indexing.
    val holder = remember(items) { mutableStateOf<CatalogSearchIndex<T>?>(null) }
    // Keyed on the holder, so replacing the list cancels an unfinished build for the old list and
    // starts a new one on Dispatchers.Default, keeping the UI thread free.
    LaunchedEffect(holder) {
        holder.value = withContext(Dispatchers.Default) {
            buildCatalogIndex(items, title)
        }
    }
    // Returned as State so callers can read it with by delegation, and the composables that read
    // it recompose when the index arrives.
    return holder
}

@Composable
private fun SearchMessage(message: String, pending: Boolean = false) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The spinner appears only for pending states such as indexing or an unfinished match,
            // not for hints or empty results.
            if (pending) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun SearchResults(
    result: SearchMatches,
    spanish: Boolean,
    onPlayChannel: (LiveStream) -> Unit,
    onPlayMovie: (VodStream) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
) {
    // Each non-empty section is one keyed item of the column.
    LazyColumn(Modifier.fillMaxSize()) {
        if (result.channels.isNotEmpty()) item(key = "channels") { channelResults(spanish, result, onPlayChannel) }
        if (result.movies.isNotEmpty()) item(key = "movies") { movieResults(spanish, result, onPlayMovie) }
        if (result.series.isNotEmpty()) item(key = "series") { seriesResults(spanish, result, onOpenSeries) }
        // Breathing room below the last rail.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

@Composable
internal fun SectionHeader(text: String) {
    Text(
        text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, end = 0.dp, top = 16.dp, bottom = 8.dp),
    )
}

@Composable
internal fun ChannelRail(items: List<LiveStream>, onPlay: (LiveStream) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are addressed by position without keys, so each card follows whatever stream is at
        // that index after the list changes.
        items(items.size) { i ->
            val ch = items[i]
            Surface(
                color = MaterialTheme.colorScheme.surface,
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.width(150.dp).clickable { onPlay(ch) },
            ) {
                Row(
                    Modifier.padding(8.dp).height(48.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.width(40.dp).height(32.dp), contentAlignment = Alignment.Center) {
                        SmartImage(url = ch.stream_icon, contentDescription = null, modifier = Modifier.size(32.dp))
                    }
                    Text(
                        ch.name, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/** Horizontal rail of VOD matches. [metadata] is joined with ` • `. */
@Composable
internal fun <T> VodSearchRail(items: List<T>, title: (T) -> String, art: (T) -> String?, metadata: (T) -> List<String?>, onOpen: (T) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(items.size) { i ->
            val item = items[i]
            // Null and blank metadata entries are dropped before joining. For example, 2020, null,
            // a blank string and Drama render as 2020 • Drama, with no empty separators.
            GridCell(
                title = title(item),
                art = art(item),
                detail = metadata(item).filterNotNull().filter(String::isNotBlank).joinToString(" • "),
                modifier = Modifier.width(112.dp),
                portrait = true,
                onClick = { onOpen(item) },
            )
        }
    }
}

/** Fetches the three lists search needs in parallel; a failing list comes back empty. */
private suspend fun CoroutineScope.loadCatalog(api: XtreamApi, c: Credentials): Catalog {
    val live = async(Dispatchers.IO) { with(LiveSearchJob(api, c)) { invoke() } }
    val vod = async(Dispatchers.IO) { with(VodSearchJob(api, c)) { invoke() } }
    val series = async(Dispatchers.IO) { with(SeriesSearchJob(api, c)) { invoke() } }
    return Catalog(liveStreams = live.await(), vodStreams = vod.await(), series = series.await())
}

private fun channelTitle(channel: LiveStream): String = channel.name

private fun movieTitle(movie: VodStream): String = movie.name

private fun seriesTitle(series: SeriesItem): String = series.name

/** Matches the normalised query against the three title indexes, off the main thread. */
private suspend fun matchSearch(
    channels: CatalogSearchIndex<LiveStream>,
    wanted: String,
    movies: CatalogSearchIndex<VodStream>,
    series: CatalogSearchIndex<SeriesItem>,
) = SearchMatches(channels.findOffMain(wanted), movies.findOffMain(wanted), series.findOffMain(wanted))

@Composable
private fun backIcon(spanish: Boolean) =
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = if (spanish) "Volver" else "Back", tint = Color.White)

@Composable
private fun LazyItemScope.channelResults(spanish: Boolean, result: SearchMatches, onPlay: (LiveStream) -> Unit) {
    SectionHeader((if (spanish) "Canales" else "Channels") + " (${result.channels.size})")
    ChannelRail(result.channels, onPlay)
}

@Composable
private fun LazyItemScope.movieResults(spanish: Boolean, result: SearchMatches, onPlay: (VodStream) -> Unit) {
    SectionHeader((if (spanish) "Películas" else "Movies") + " (${result.movies.size})")
    VodSearchRail(result.movies, VodStream::name, { it.stream_icon }, { m ->
        catalogMetadata(m.name, null, m.rating, m.rating_5based)
    }, onPlay)
}
