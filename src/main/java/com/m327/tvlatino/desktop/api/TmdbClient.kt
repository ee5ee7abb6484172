/*
 * TMDB's trending call (api.themoviedb.org/3) through Retrofit; the caller passes the API key.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Built once on first access. ignoreUnknownKeys lets replies carry fields that Page and TmdbItem
 * do not declare.
 */
object TmdbClient {
    interface Api {
        /**
         * Retrofit fills media and window into the path, resolved against the base, so a call asks
         * for .../3/trending/{media}/{window} with api_key and language added as query parameters.
         */
        @GET("trending/{media}/{window}")
        suspend fun trending(
            @Path("media") mediaType: String,
            @Path("window") timeWindow: String,
            @Query("api_key") apiKey: String,
            @Query("language") language: String,
        ): Page
    }

    /**
     * A reply without a results field decodes to an empty list.
     */
    @Serializable
    data class Page(val results: List<TmdbItem> = emptyList())

    val api: Api by lazy {
        Retrofit.Builder().baseUrl("https://api.themoviedb.org/3/")
            .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
            .build().create(Api::class.java)
    }
}
