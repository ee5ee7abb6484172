/*
 * Job 16: the catalog a refresh loads is saved and shows from cache at the next start, and a
 * refresh that a newer refresh or a cache clear overtook never writes the cache.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.mutableStateOf
import com.m327.tvlatino.desktop.api.AuthResponse
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.api.SeriesInfoResponse
import com.m327.tvlatino.desktop.api.SeriesItem
import com.m327.tvlatino.desktop.api.ShortEpgResponse
import com.m327.tvlatino.desktop.api.VodStream
import com.m327.tvlatino.desktop.api.XtreamApi
import com.m327.tvlatino.desktop.data.Catalog
import com.m327.tvlatino.desktop.data.CatalogCache
import com.m327.tvlatino.desktop.data.Credentials
import com.m327.tvlatino.desktop.data.Prefs
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.yield

/**
 * Each test runs refreshCatalogNow against a fake server and then checks two things: what the
 * shared flow shows, and what loadSessionCatalog reads back from the cache on disk.
 */
class CatalogRefreshTest {
    /** Serves one channel named [channel]; the live list waits for [gate]. */
    private class ServerLists(val channel: String, val gate: CompletableDeferred<Unit> = CompletableDeferred(Unit)) : XtreamApi {
        /**
         * This throws if it is ever reached, so the test fails loudly should a refresh call it.
         */
        override suspend fun authenticate(user: String, pass: String): AuthResponse = error("not used")
        override suspend fun liveCategories(user: String, pass: String) = listOf(Category("1", "News"))
        /**
         * The default gate is created already completed, so the live list returns at once. A test
         * that passes an uncompleted gate holds the refresh here until it calls complete.
         */
        override suspend fun liveStreams(user: String, pass: String, categoryId: String?): List<LiveStream> {
            gate.await()
            return listOf(LiveStream(name = channel, stream_id = 1, category_id = "1"))
        }
        override suspend fun vodCategories(user: String, pass: String) = listOf(Category("2", "Action"))
        override suspend fun vodStreams(user: String, pass: String, categoryId: String?) = listOf(VodStream(name = "Acción", stream_id = 5))
        override suspend fun seriesCategories(user: String, pass: String) = emptyList<Category>()
        override suspend fun series(user: String, pass: String, categoryId: String?) = listOf(SeriesItem(name = "Show", series_id = 9))
        override suspend fun seriesInfo(user: String, pass: String, seriesId: Int): SeriesInfoResponse = error("not used")
        override suspend fun shortEpg(user: String, pass: String, streamId: Int, limit: Int): ShortEpgResponse = error("not used")
    }

    /**
     * Set in signIn before every test, from the session that Prefs.save produced.
     */
    private lateinit var session: Prefs.Session
    /**
     * This state is passed into every refreshCatalogNow call in one test. It lets the refreshes of
     * one test see and contend with each other.
     */
    private val mutex = Mutex()
    private val flow = MutableStateFlow<Catalog?>(null)
    private val refreshing = mutableStateOf(false)
    private val fetchedAt = mutableStateOf(0L)
    /**
     * Starts true, so the first test's assertFalse shows that a finished refresh clears it.
     */
    private val loading = mutableStateOf(true)

    @BeforeTest
    fun signIn() {
        // Pointing user.home at a new temp directory gives each test an empty place for anything
        // stored under the home directory. That is why the cache starts absent.
        System.setProperty("user.home", Files.createTempDirectory("home-catalog").toString())
        Prefs.save(Credentials("https://tv.brand.example", "ana", "pw"))
        // The double-bang fails the test at once if saving the credentials left no session.
        session = Prefs.session.value!!
    }

    private suspend fun refresh(api: XtreamApi) =
        refreshCatalogNow(mutex, session, flow, refreshing, fetchedAt, loading, api)

    @Test
    fun aRefreshIsSavedAndShownFromCacheAtTheNextStart() = runBlocking {
        // The fake's gate is already completed, so this refresh runs straight through before the
        // assertions.
        refresh(ServerLists("Noticias 24"))
        assertEquals(listOf("Noticias 24"), flow.value?.liveStreams?.map { it.name })
        assertFalse(loading.value)
        val cached = loadSessionCatalog(session)!!
        // The cached copy carries the same fetchedAt that the refresh published to the UI state.
        assertEquals(fetchedAt.value, cached.fetchedAt)
        assertEquals(listOf("Noticias 24"), cached.catalog.liveStreams.map { it.name })
        assertEquals(listOf("Show"), cached.catalog.series.map { it.name })
    }

    @Test
    fun anOvertakenRefreshNeverWrites() = runBlocking {
        // A clear while the refresh loads: the refresh still shows its lists, but saves nothing.
        val held = CompletableDeferred<Unit>()
        // Under runBlocking this runs on the same thread. The refresh proceeds until it suspends
        // on the held gate.
        val cleared = async { refresh(ServerLists("Old", held)) }
        // Yielding lets the async refresh run. Once refreshing is true, the refresh has begun and
        // is waiting for its live list.
        while (!refreshing.value) yield()
        // The cache is cleared while the refresh is still in flight, so the refresh has been
        // overtaken by the clear.
        CatalogCache.clear(session)
        held.complete(Unit)
        cleared.await()
        assertEquals(listOf("Old"), flow.value?.liveStreams?.map { it.name })
        // The overtaken refresh still published "Old" to the flow, but left the cache empty.
        assertNull(loadSessionCatalog(session))

        // A newer refresh asked for while the first one loads: only the newer one is saved.
        val first = CompletableDeferred<Unit>()
        val older = async { refresh(ServerLists("Older", first)) }
        // If refreshing were still true from the first refresh, this loop would pass without
        // waiting.
        while (!refreshing.value) yield()
        // The newer fake's gate is already completed.
        val newer = async { refresh(ServerLists("Newer")) }
        // One yield lets the newer refresh start before the older one is released.
        yield()
        first.complete(Unit)
        older.await()
        // The older refresh has finished, yet nothing is cached. The newer request overtook it, so
        // it wrote nothing.
        assertNull(loadSessionCatalog(session))
        newer.await()
        // Only after the newer refresh completes does the cache hold its channel.
        assertEquals(listOf("Newer"), loadSessionCatalog(session)!!.catalog.liveStreams.map { it.name })
    }
}
