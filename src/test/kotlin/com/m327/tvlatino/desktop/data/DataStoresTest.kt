/*
 * Rules of the data package: favorites bound per family member, display and parental settings
 * kept on disk, the resume file's last good copy, and CatalogCache refusing a stale refresh.
 */
package com.m327.tvlatino.desktop.data

import com.m327.tvlatino.desktop.api.Category
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/**
 * Unlike the start tests, these set only user.home; no session or profile reset runs between
 * tests.
 */
class DataStoresTest {
    private val home = Files.createTempDirectory("data-home").toFile()

    @BeforeTest
    fun redirectHome() {
        // Each test reads and writes through Storage, so user.home is moved to this instance's
        // temporary directory first.
        System.setProperty("user.home", home.path)
    }

    @Test
    fun favoritesFollowTheBoundFamilyMember() {
        val store = FamilyStore(Storage.appDir)
        val service = Credentials("https://tv.brand.example", "ana", "pw")
        // The member active after open becomes the first; add returns the new member, or null,
        // which assertNotNull rejects.
        val first = store.open(service).active
        val second = assertNotNull(store.add(service, "Leo", 3))
        // Each bind points Favorites at one member's own file, so a toggle lands only in the
        // member bound at that moment.
        Favorites.bind(store.file(first, "favorites.json"))
        Favorites.toggle(FavoriteKind.LIVE, "10")
        Favorites.bind(store.file(second, "favorites.json"))
        // The second member starts with no favorites, even though the first now has one.
        assertEquals(emptySet(), Favorites.ids(FavoriteKind.LIVE))
        Favorites.toggle(FavoriteKind.VOD, "7")
        Favorites.bind(store.file(first, "favorites.json"))
        assertEquals(setOf("10"), Favorites.ids(FavoriteKind.LIVE))
        assertEquals(emptySet(), Favorites.ids(FavoriteKind.VOD))
        // A second toggle removes the id again.
        Favorites.toggle(FavoriteKind.LIVE, "10")
        // Binding null and then the same file again makes the next read come from disk, so the
        // empty set proves the removal was written.
        Favorites.bind(null)
        Favorites.bind(store.file(first, "favorites.json"))
        assertEquals(emptySet(), Favorites.ids(FavoriteKind.LIVE))
    }

    @Test
    fun displayAndParentalSettingsAreReadBackFromDisk() {
        DisplayPrefs.setLivePreviewMode(LivePreviewMode.OFF)
        DisplayPrefs.setAspect(PlayerAspect.ZOOM)
        DisplayPrefs.setAudioLang("en")
        // The file is read directly, with a default blob as fallback. Matching the in-memory flow
        // shows that every setter above wrote it.
        val reloaded = Storage.read("display.json", DisplayPrefsBlob.serializer(), DisplayPrefsBlob())
        assertEquals(DisplayPrefs.flow.value, reloaded)
        assertEquals(PlayerAspect.ZOOM, reloaded.aspect)

        ParentalControl.hideAdult = true
        // The PIN with a letter is refused; the all-digit one is written to the file together with
        // hideAdult.
        assertFalse(ParentalControl.setPin("12a4"))
        assertTrue(ParentalControl.setPin("4321"))
        assertEquals(ParentalBlob(true, "4321"), Storage.read("parental.json", ParentalBlob.serializer(), ParentalBlob()))
        assertFalse(ParentalControl.checkPin("0000"))
        assertFalse(ParentalControl.removePin("0000"))
        assertTrue(ParentalControl.removePin("4321"))
        // Once the PIN is removed, any input passes the check.
        assertTrue(ParentalControl.checkPin("anything"))
        assertTrue(ParentalControl.isAdult("ADULTOS +18"))
        assertFalse(ParentalControl.isAdult("Noticias"))
    }

    @Test
    fun resumeKeepsTheLastGoodEntriesWhenTheFileIsDamaged() = runBlocking {
        val file = home.resolve("people/resume.json")
        val entry = ResumeEntry(5, "movie", "Coco", positionMs = 60_000, durationMs = 600_000, updatedAt = 1)
        assertTrue(PersonResumeStore(file).upsert(entry))
        // The file is damaged after a successful upsert; a store opened on it still returns that
        // entry.
        file.writeText("{ broken")
        assertEquals(listOf(entry), PersonResumeStore(file).entries.value)
    }

    @Test
    fun catalogCacheRefusesAStaleRefresh() {
        Prefs.save(Credentials("https://tv.brand.example", "ana", "pw"))
        val session = assertNotNull(Prefs.session.value)
        val catalog = Catalog(liveCategories = listOf(Category(category_id = "1", category_name = "Noticias")))
        // Two refreshes are begun on the same session. Only the newer one may save: the older gets
        // null and nothing from it is stored.
        val old = assertNotNull(CatalogCache.begin(session))
        val fresh = assertNotNull(CatalogCache.begin(session))
        assertNull(CatalogCache.save(old, catalog))
        assertNotNull(CatalogCache.save(fresh, catalog))
        assertEquals(catalog.liveCategories, CatalogCache.load(session)?.catalog?.liveCategories)
        // A clear after begin also turns the open refresh away.
        val cleared = assertNotNull(CatalogCache.begin(session))
        assertTrue(CatalogCache.clear(session))
        assertNull(CatalogCache.save(cleared, catalog))
        // After the clear, nothing is left to load for the session.
        assertNull(CatalogCache.load(session))
    }
}
