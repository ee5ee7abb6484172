/*
 * The Xtream player API calls the app makes (player_api.php). A null category_id lists everything.
 */
package com.m327.tvlatino.desktop.api

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Each call sends username and password as query parameters. The base URL comes from whichever
 * Retrofit instance creates this interface.
 */
interface XtreamApi {
    /**
     * With no action parameter, the request is the login call, and its reply is decoded into
     * AuthResponse.
     */
    @GET("player_api.php")
    suspend fun authenticate(@Query("username") user: String, @Query("password") pass: String): AuthResponse

    /**
     * Retrofit keeps the fixed action query from the path and appends username and password after
     * it.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun liveCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null categoryId sends no
     * category_id at all.
     */
    @GET("player_api.php?action=get_live_streams")
    suspend fun liveStreams(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("category_id") categoryId: String?,
    ): List<LiveStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun vodCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun vodStreams(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("category_id") categoryId: String?,
    ): List<VodStream>

    @GET("player_api.php?action=get_series_categories")
    suspend fun seriesCategories(@Query("username") user: String, @Query("password") pass: String): List<Category>

    @GET("player_api.php?action=get_series")
    suspend fun series(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("category_id") categoryId: String?,
    ): List<SeriesItem>

    /**
     * seriesId is a non-null Int, so series_id is always sent.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun seriesInfo(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("series_id") seriesId: Int,
    ): SeriesInfoResponse

    /**
     * streamId and limit go out as given. The reply's epg_listings default to empty when the field
     * is absent.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun shortEpg(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int,
    ): ShortEpgResponse
}
