/*
 * Declares one Retrofit GET that sends credentials and a stream id as query parameters and returns
 * the schedule as raw JSON.
 */
package com.m327.tvlatino.desktop.guide

import kotlinx.serialization.json.JsonElement
import retrofit2.http.GET
import retrofit2.http.Query

/** Per-channel schedule request, limited to 200 rows. */
interface GuideDayApi {
    @GET("player_api.php?action=get_simple_data_table&limit=200")
    suspend fun day(
        @Query("username") user: String,
        @Query("password") pass: String,
        @Query("stream_id") stream: Int,
    ): JsonElement
}
