/*
 * Shows an image from the network. The bytes are fetched off the main thread and kept on disk under
 * Brand.imageCacheDir (one file per URL), so a later load reads the file instead of the network.
 * Images wider than size pixels are scaled down. While loading, for a blank URL or when the fetch or
 * decode fails, the slot stays empty (it keeps the modifier's size) and no error is raised.
 */
package com.m327.tvlatino.desktop.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.m327.tvlatino.desktop.Brand
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface

@Composable
fun RemoteImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    size: Int = 480,
) {
    val image by produceState<ImageBitmap?>(null, url, size) {
        value = if (url.isNullOrBlank()) null else RemoteImageLoader.load(url, size)
    }
    val bitmap = image
    if (bitmap == null) Box(modifier) else Image(bitmap, contentDescription, modifier, contentScale = contentScale)
}

/** Fetches, caches and decodes remote images; null stands for any failure. */
internal object RemoteImageLoader {
    private val http = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()

    suspend fun load(url: String, size: Int): ImageBitmap? = withContext(Dispatchers.IO) {
        val file = File(Brand.imageCacheDir, sha1(url))
        // A cached file that no longer decodes is dropped and fetched again.
        if (file.isFile) runCatching { decode(file.readBytes(), size) }.getOrNull()?.let { return@withContext it }
        file.delete()
        runCatching {
            val bytes = http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@runCatching null
                response.body.bytes()
            }
            // Only bytes that decode are written, through a temporary file so readers never see a part.
            decode(bytes, size).also {
                runCatching {
                    file.parentFile.mkdirs()
                    val part = File.createTempFile(file.name, ".part", file.parentFile)
                    part.writeBytes(bytes)
                    if (!part.renameTo(file)) part.delete()
                }
            }
        }.getOrNull()
    }

    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun decode(bytes: ByteArray, size: Int): ImageBitmap {
        val image = Image.makeFromEncoded(bytes)
        if (size <= 0 || image.width <= size) return image.toComposeImageBitmap()
        val height = (image.height.toLong() * size / image.width).toInt().coerceAtLeast(1)
        val surface = Surface.makeRasterN32Premul(size, height)
        surface.canvas.drawImageRect(image, Rect.makeWH(size.toFloat(), height.toFloat()))
        return surface.makeImageSnapshot().toComposeImageBitmap()
    }
}
