/*
 * RemoteImage's loader: the disk cache under Brand.imageCacheDir, the scaling to the asked width and
 * the failures that leave the slot empty without being cached.
 */
package com.m327.tvlatino.desktop.ui.components

import com.m327.tvlatino.desktop.Brand
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okio.Buffer
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface

class RemoteImageTest {
    private val server = MockWebServer()
    /**
     * The real home is kept so tearDown can restore it.
     */
    private val home = System.getProperty("user.home")
    private val tempHome = kotlin.io.path.createTempDirectory("remote-image").toFile()

    @BeforeTest
    fun setUp() {
        // Each test gets an empty temporary home and so starts without cached images.
        System.setProperty("user.home", tempHome.path)
        server.start()
    }

    @AfterTest
    fun tearDown() {
        server.close()
        System.setProperty("user.home", home)
        tempHome.deleteRecursively()
    }

    /**
     * Encodes a solid-colour PNG of the given size in memory.
     */
    private fun png(width: Int, height: Int): Buffer {
        val surface = Surface.makeRasterN32Premul(width, height)
        surface.canvas.clear(0xFF582CFF.toInt())
        return Buffer().write(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes)
    }

    @Test
    fun `a fetched image is scaled to the asked width and later read from the disk cache`() = runBlocking {
        server.enqueue(MockResponse.Builder().body(png(800, 400)).build())
        val url = server.url("/poster.png").toString()

        val first = assertNotNull(RemoteImageLoader.load(url, 200))
        // An 800×400 image asked at width 200 keeps its aspect ratio and comes back as 200×100.
        assertEquals(200 to 100, first.width to first.height)
        // Width 0 returns the full 800 px image with no second request, so the cache holds the
        // unscaled image.
        val second = assertNotNull(RemoteImageLoader.load(url, 0))
        assertEquals(800, second.width)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun `an error status or bytes that are no image give no image and nothing cached`() = runBlocking {
        // The responses are served in order: a 404, a text body, then a valid image.
        server.enqueue(MockResponse.Builder().code(404).build())
        server.enqueue(MockResponse.Builder().body("not an image").build())
        server.enqueue(MockResponse.Builder().body(png(10, 10)).build())
        val url = server.url("/logo.png").toString()

        assertNull(RemoteImageLoader.load(url, 0))
        assertNull(RemoteImageLoader.load(url, 0))
        assertTrue(Brand.imageCacheDir.listFiles().isNullOrEmpty())
        // Nothing was cached, so the third load goes to the network again.
        assertNotNull(RemoteImageLoader.load(url, 0))
        assertEquals(3, server.requestCount)
        // A URL with no host also gives no image.
        assertNull(RemoteImageLoader.load("http://", 0))
    }
}
