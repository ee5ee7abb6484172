/*
 * Fetches one channel's schedule and turns it into listings. create builds a service per server
 * over one shared HTTP client; load calls it, then parses on the Default dispatcher, keeping at
 * most 200 well-formed rows.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.data.Credentials
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Loads a single channel's schedule through its own lazily built client. */
object GuideDayLoader {
    /**
     * Built on first use and shared by every service from create; redirects and connection retries
     * are off, and every request carries a fixed User-Agent.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder().followRedirects(false).followSslRedirects(false)
            .callTimeout(8, TimeUnit.SECONDS).connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(6, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            .addInterceptor { it.proceed(it.request().newBuilder().header("User-Agent", "IPTVSmartersPlayer").build()) }
            .build()
    }

    /**
     * The base is cut to exactly one trailing slash, since Retrofit needs a base URL ending in
     * one.
     */
    fun create(server: String): GuideDayApi = Retrofit.Builder()
        .baseUrl(Brand.requireServiceBase(server).toString().trimEnd('/') + "/")
        .client(http)
        .addConverterFactory(Json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(GuideDayApi::class.java)

    suspend fun load(api: GuideDayApi, c: Credentials, stream: Int): List<EpgListing> {
        val tree = api.day(c.user, c.pass, stream)
        return withContext(Dispatchers.Default) { parse(tree) }
    }

    /**
     * Accepts a bare array or an object whose epg_listings is an array; anything else throws
     * IOException.
     */
    fun parse(tree: JsonElement): List<EpgListing> {
        val array = when (tree) {
            is JsonArray -> tree; is JsonObject -> tree["epg_listings"] as? JsonArray; else -> null
        } ?: throw IOException("Invalid extended schedule")
        // A row is skipped if it is not an object, lacks a valid start, has a stop not after its
        // start, or has a blank title.
        return array.asSequence().take(200).mapNotNull { item ->
            val row = item as? JsonObject ?: return@mapNotNull null
            val start = epoch(row, "start_timestamp", "start") ?: return@mapNotNull null
            val stop = epoch(row, "stop_timestamp", "end")?.takeIf { it > start } ?: return@mapNotNull null
            val title = field(row, "title").takeIf { it.isNotBlank() } ?: return@mapNotNull null
            EpgListing(start_timestamp = start.toString(), stop_timestamp = stop.toString(),
                title = title, description = field(row, "description"))
        }.toList()
    }
    private fun field(row: JsonObject, key: String): String =
        (row[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
    /**
     * Returns the first key whose text parses to a long in range; with start_timestamp "abc" and
     * start "1700", the result is 1700.
     */
    private fun epoch(row: JsonObject, vararg keys: String): Long? = keys.firstNotNullOfOrNull {
        field(row, it).toLongOrNull()?.takeIf { value -> value in 1..9_223_372_036_854_775L }
    }
}
