/*
 * Measures download throughput on the IO dispatcher and writes a readable result into speedResult,
 * then clears testingSpeed. Any exception from connecting or reading becomes a localized
 * "unavailable" text instead of propagating, so testingSpeed is reset on both paths.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.m327.tvlatino.desktop.data.AppLanguage
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runSpeedTest(
    language: State<AppLanguage>,
    speedResult: MutableState<String?>,
    testingSpeed: MutableState<Boolean>,
) {
    speedResult.value = withContext(Dispatchers.IO) {
        runCatching {
            // The clock starts before the connection opens, so connection setup counts against the
            // 8-second window and the measured time.
            val started = System.nanoTime()
            val conn = URL("https://media.example/api/speed-test").openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = false
            conn.connectTimeout = 8000
            conn.readTimeout = 10000
            conn.useCaches = false
            var total = 0L
            // Download for at most 8 seconds and measure the throughput
            conn.inputStream.use { input ->
                val buffer = ByteArray(64 * 1024)
                val deadlineNanos = 8_000_000_000L
                while (System.nanoTime() - started < deadlineNanos) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read
                }
            }
            // Bytes become bits, then megabits per second: 20,000,000 bytes over 8.0 s gives 160
            // Mbit / 8 = 20.0 Mbps. The 0.1 s floor keeps a near-instant run from dividing by
            // almost zero.
            val seconds = ((System.nanoTime() - started) / 1_000_000_000.0).coerceAtLeast(0.1)
            val mbps = (total * 8.0) / 1_000_000.0 / seconds
            "%.1f Mbps".format(mbps)
        }.getOrElse {
            if (language.value == AppLanguage.ES) "No disponible" else "Unavailable"
        }
    }
    testingSpeed.value = false
}
