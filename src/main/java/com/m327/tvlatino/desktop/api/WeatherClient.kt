/*
 * Current weather for the home header, as one short line ("+21°C Soleado") from wttr.in, which
 * locates the caller itself. Any failure gives null, so the header shows no weather.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.Brand
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

object WeatherClient {
    data class Snapshot(val line: String)

    private val http = OkHttpClient.Builder().callTimeout(8, TimeUnit.SECONDS).build()

    /** lang is a two-letter language code ("es", "en"). */
    suspend fun current(lang: String): Snapshot? = try {
        val url = "https://wttr.in/".toHttpUrl().newBuilder()
            .addQueryParameter("format", "%t %C").addQueryParameter("lang", lang).build()
        http.newCall(Request.Builder().url(url).header("User-Agent", Brand.userAgent).build()).consume { response, _ ->
            val line = response.body.string().trim().takeIf { response.isSuccessful }
            line?.takeIf { it.isNotEmpty() && it.length <= 80 && '<' !in it }?.let(::Snapshot)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        null
    }
}
