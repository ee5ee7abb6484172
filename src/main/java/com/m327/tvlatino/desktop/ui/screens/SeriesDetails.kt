/*
 * A series' detail sheet over the tabs: cover, cleaned title, metadata, plot and My list star, then
 * its seasons and episodes from the Xtream series-info call. An episode plays from its stream id;
 * one already part watched shows the time left and resumes through its saved entry.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.PlaybackUrls
import com.m327.tvlatino.desktop.api.SeriesInfoResponse
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.XtreamClient
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.ResumeStore
import com.m327.tvlatino.desktop.ui.catalog.displayEpisodeTitle
import com.m327.tvlatino.desktop.ui.catalog.watchProgress
import com.m327.tvlatino.desktop.ui.theme.SurfaceDark
import com.m327.tvlatino.desktop.ui.theme.textMuted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SeriesDetails(
    series: SeriesItem,
    credentials: Credentials,
    urls: PlaybackUrls,
    onPlay: (String, String, Int, String, String?) -> Unit,
    onClose: () -> Unit,
) {
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    val favorites by Favorites.flow.collectAsState()
    val resume by ResumeStore.entries.collectAsState()
    val info by produceState<Result<SeriesInfoResponse>?>(null, series.series_id, credentials) {
        value = runCatching {
            withContext(Dispatchers.IO) { XtreamClient.create(credentials.server).seriesInfo(credentials.user, credentials.pass, series.series_id) }
        }
    }
    // Seasons in number order; the first is shown until another is picked.
    val seasons = info?.getOrNull()?.episodes?.toSortedMap(compareBy<String> { it.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it })
    var picked by remember(series.series_id) { mutableStateOf<String?>(null) }
    val season = picked?.takeIf { seasons?.containsKey(it) == true } ?: seasons?.keys?.firstOrNull()
    val title = ShowsTabSeriesTitle(series)
    val favorite = series.series_id.toString() in favorites.series
    DetailsSheet(series.cover, title, 200.dp, seriesMetadata(series), series.plot, 4) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            MyListAndClose(favorite, spanish, { Favorites.toggle(FavoriteKind.SERIES, series.series_id.toString()) }, onClose)
        }
        when {
            info == null -> Text(if (spanish) "Cargando episodios…" else "Loading episodes…", color = textMuted)
            seasons == null -> Text(if (spanish) "No se pudieron cargar los episodios." else "Could not load the episodes.", color = textMuted)
            season == null -> Text(if (spanish) "Sin episodios." else "No episodes.", color = textMuted)
            else -> {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(seasons.keys.toList()) { key ->
                        FilterChip(key == season, { picked = key }, { Text(if (spanish) "Temporada $key" else "Season $key") })
                    }
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(seasons.getValue(season), key = { it.id }) { episode ->
                        val entry = resume.firstOrNull { it.kind == "series" && it.streamId == episode.id }
                            ?.takeIf { watchProgress(it.positionMs, it.durationMs) != null }
                        val number = season.toIntOrNull() ?: episode.season
                        Row(
                            Modifier.fillMaxWidth().background(SurfaceDark).clickable {
                                onPlay(
                                    entry?.let(urls::resumeEpisode) ?: urls.episode(episode.id, episode.container_extension ?: "mp4"),
                                    "$title · T$number E${episode.episode_num}",
                                    episode.id,
                                    "series",
                                    series.cover,
                                )
                            }.padding(horizontal = 14.dp, vertical = 10.dp),
                        ) {
                            Text("E${episode.episode_num} · ${displayEpisodeTitle(episode.title)}", color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
                            entry?.let { Text(ResumePolicy.labelFor(it, spanish), color = textMuted, fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }
}
