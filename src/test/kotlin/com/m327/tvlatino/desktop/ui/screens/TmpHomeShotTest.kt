package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runDesktopComposeUiTest
import com.m327.tvlatino.desktop.LocalPlaybackSession
import com.m327.tvlatino.desktop.api.*
import com.m327.tvlatino.desktop.data.*
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

@OptIn(ExperimentalTestApi::class)
class TmpHomeShotTest {
    private class Api : XtreamApi {
        override suspend fun authenticate(user: String, pass: String): AuthResponse = error("x")
        override suspend fun liveCategories(user: String, pass: String) = listOf(Category("1", "News"))
        override suspend fun liveStreams(user: String, pass: String, categoryId: String?) = (1..8).map { LiveStream(name = "Canal $it", stream_id = it, category_id = "1") }
        override suspend fun vodCategories(user: String, pass: String) = listOf(Category("2", "Action"))
        override suspend fun vodStreams(user: String, pass: String, categoryId: String?) = (1..8).map { VodStream(name = "Película $it", stream_id = 100 + it, category_id = "2", added = "${1700000000 + it}") }
        override suspend fun seriesCategories(user: String, pass: String) = listOf(Category("3", "Drama"))
        override suspend fun series(user: String, pass: String, categoryId: String?) = (1..8).map { SeriesItem(name = "Serie $it", series_id = 200 + it, category_id = "3") }
        override suspend fun seriesInfo(user: String, pass: String, seriesId: Int): SeriesInfoResponse = error("x")
        override suspend fun shortEpg(user: String, pass: String, streamId: Int, limit: Int): ShortEpgResponse = error("x")
    }

    @Test
    fun shot() {
        System.setProperty("user.home", Files.createTempDirectory("shot").toString())
        Prefs.save(Credentials("https://tv.brand.example", "ana", "pw"))
        val session = Prefs.session.value!!
        runBlocking { refreshCatalogNow(Mutex(), session, MutableStateFlow(null), mutableStateOf(false), mutableStateOf(0L), mutableStateOf(true), Api()) }
        Favorites.bind(File(System.getProperty("user.home"), "fav.json")); Favorites.toggle(FavoriteKind.LIVE, "3"); Favorites.toggle(FavoriteKind.SERIES, "202")
        val store = PersonResumeStore(File(System.getProperty("user.home"), "resume.json"))
        runBlocking { store.upsert(ResumeEntry(102, "vod", "Película 2", positionMs = 100_000, durationMs = 5_000_000, updatedAt = 1)); store.upsert(ResumeEntry(999, "series", "Serie 1 — S01E02 - Piloto", positionMs = 100_000, durationMs = 2_000_000, updatedAt = 2)) }
        ResumeStore.setActive(store)
        runDesktopComposeUiTest(1161, 719) {
            setContent { androidx.compose.material3.MaterialTheme(colorScheme = androidx.compose.material3.darkColorScheme()) { CompositionLocalProvider(LocalPlaybackSession provides session) { HomeScreen(session, { a, b, c, d, e -> println("PLAY $a $b $c $d $e") }, {}, false) } } }
            waitForIdle()
            Thread.sleep(3000); waitForIdle()
            fun save(n: String) = ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", File("/tmp/shot-$n.png"))
            save("home")
            onNodeWithText("Película 3").performClick(); waitForIdle(); save("details")
            onNodeWithText("Favorites").performClick(); waitForIdle(); save("fav")
            onNodeWithContentDescription("Search").performClick(); waitForIdle()
            onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement("pelicula 2"); Thread.sleep(1500); waitForIdle(); save("search")
        }
    }
}
