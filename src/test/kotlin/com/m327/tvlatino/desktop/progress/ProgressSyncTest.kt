/*
 * Job 15, account progress sync: the repository of the syncing member writes a save and a clear to
 * the account's progress API (PUT and DELETE progress/{kind}/{id} with the account's user and
 * password) and reads the server's list back into its cache.
 */
package com.m327.tvlatino.desktop.progress

import java.io.IOException
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer

class ProgressSyncTest {
    @Test
    fun saveAndClearReachTheServerAndSyncReadsItBack() = runBlocking {
        val previous = ProxySelector.getDefault()
        MockWebServer().use { server ->
            server.start()
            // The brand host is reached through the local server acting as an HTTP proxy.
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI?) = listOf(server.proxyAddress)
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
            try {
                server.enqueue(MockResponse(body = """{"ok":true}"""))
                server.enqueue(MockResponse(body = """{"ok":true}"""))
                server.enqueue(MockResponse(body = """[{"kind":"series","streamId":8,"currentTime":90.0,"duration":1200.0,"updatedAt":5}]"""))
                val api = ProgressApiFactory.create("http://tv.brand.example")
                val file = Files.createTempDirectory("progress-sync").resolve("progress.json").toFile()
                val repo = ProgressRepository({ api }, DesktopProgressStore(file)) { "ana" to "pw" }

                repo.save(PlaybackEntry("vod", 7, 300.0, 6000.0, "La película"))
                val put = server.takeRequest(5, TimeUnit.SECONDS)!!
                assertEquals("PUT /progress/vod/7 ana pw", "${put.method} ${put.url.encodedPath} ${put.url.queryParameter("username")} ${put.url.queryParameter("password")}")
                assertTrue(put.body!!.utf8().contains("\"currentTime\":300.0"))

                repo.clear("vod", 7)
                val delete = server.takeRequest(5, TimeUnit.SECONDS)!!
                assertEquals("DELETE /progress/vod/7", "${delete.method} ${delete.url.encodedPath}")
                assertNull(repo.cached("vod", 7))

                repo.syncFromServer()
                assertEquals("GET /progress", server.takeRequest(5, TimeUnit.SECONDS)!!.let { "${it.method} ${it.url.encodedPath}" })
                assertEquals(90.0, repo.cached("series", 8)?.currentTime)
                repo.close()
            } finally {
                ProxySelector.setDefault(previous)
            }
        }
    }
}
