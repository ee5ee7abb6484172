/*
 * Job 9, the Movies tab: category rails without the adult category while hiding is on, the
 * browser's category filter, a star that adds a movie to My list and takes it out, and a movie
 * that opens, plays from its VOD URL and, once part watched, offers to resume.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.FavoriteKind
import com.m327.tvlatino.desktop.data.Favorites
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.PersonResumeStore
import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.data.ResumeStore
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

@OptIn(ExperimentalTestApi::class)
class MoviesTabTest {
    private val home = Files.createTempDirectory("movies-home").toFile()

    @Test
    fun railsBrowserFavoritesAndAMovieThatPlaysAndResumes() = runComposeUiTest {
        System.setProperty("user.home", home.path)
        LanguagePrefs.set(AppLanguage.EN)
        Favorites.bind(File(home, "favorites.json"))
        val resume = PersonResumeStore(File(home, "resume.json"))
        ResumeStore.setActive(resume)
        val catalog = Catalog(
            vodCategories = listOf(Category("1", "Acción"), Category("2", "Comedia"), Category("9", "XXX Adultos")),
            vodStreams = listOf(
                VodStream(name = "ES| Matrix (1999)", stream_id = 7, category_id = "1", container_extension = "mkv", rating = "8.7", plot = "Neo wakes up."),
                VodStream(name = "Mascotas", stream_id = 8, category_id = "2"),
                VodStream(name = "Hidden", stream_id = 9, category_id = "9"),
            ),
        )
        val played = mutableListOf<List<Any>>()
        setContent {
            MoviesTab(Credentials("http://tv.brand.example", "ana", "pw"), true, catalog, false, { url, title, id, type, _ -> played += listOf(url, title, id, type) }, {})
        }
        onNodeWithText("Acción").assertExists()
        onNodeWithText("Comedia").assertExists()
        onNodeWithText("XXX Adultos").assertDoesNotExist()

        // The browser: a category narrows the grid, and the star adds the movie to My list and back.
        onNodeWithText("Categories").performClick()
        onNodeWithText("Comedia").performClick()
        onAllNodesWithText("Mascotas").onFirst().assertExists()
        onAllNodesWithText("Matrix").assertCountEquals(0)
        onNodeWithText("Acción").performClick()
        onNodeWithContentDescription("Add to My list: Matrix").performClick()
        assertTrue("7" in Favorites.ids(FavoriteKind.VOD))
        onNodeWithContentDescription("Remove from My list: Matrix").performClick()
        assertFalse("7" in Favorites.ids(FavoriteKind.VOD))

        // The poster opens the details, which show the cleaned title, metadata and plot, and play.
        onAllNodesWithText("Matrix").onFirst().performClick()
        // The metadata line stands on the sheet and under the grid poster behind it.
        onAllNodesWithText("1999 · ★ 8.7").assertCountEquals(2)
        onNodeWithText("Neo wakes up.").assertExists()
        onNodeWithText("Play").performClick()
        assertEquals(listOf<Any>("http://tv.brand.example/movie/ana/pw/7.mkv", "Matrix", 7, "movie"), played.single())

        // After a partial watch (the player saves the entry) the same button offers to resume.
        runBlocking { resume.upsert(ResumeEntry(7, "vod", "Matrix", positionMs = 600_000, durationMs = 3_120_000, updatedAt = 1)) }
        onNodeWithText("Resume · 42 min left").performClick()
        assertEquals(2, played.size)
        ResumeStore.setActive(null)
    }
}
