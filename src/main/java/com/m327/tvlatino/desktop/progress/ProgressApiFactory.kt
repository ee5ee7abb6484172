/*
 * Builds the ProgressApi for an account server; only a server that Brand.requireServiceBase accepts
 * is used, anything else throws. Retrofit wants path parameters before query ones, so its routes
 * take kind and streamId first and the returned ProgressApi hands the arguments on in that order.
 */
package com.m327.tvlatino.desktop.progress

import com.m327.tvlatino.desktop.Brand
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

object ProgressApiFactory {
    internal interface Routes {
        @GET("progress")
        suspend fun list(@Query("username") user: String, @Query("password") pass: String): List<PlaybackEntry>

        @PUT("progress/{kind}/{streamId}")
        suspend fun put(
            @Path("kind") kind: String,
            @Path("streamId") streamId: Int,
            @Query("username") user: String,
            @Query("password") pass: String,
            @Body body: ProgressPutBody,
        )

        @DELETE("progress/{kind}/{streamId}")
        suspend fun delete(
            @Path("kind") kind: String,
            @Path("streamId") streamId: Int,
            @Query("username") user: String,
            @Query("password") pass: String,
        )
    }

    private val json = Json { ignoreUnknownKeys = true }

    fun create(server: String): ProgressApi {
        val base = Brand.requireServiceBase(server)
        // Retrofit resolves the relative paths against a base that ends in '/'.
        val routes = Retrofit.Builder()
            .baseUrl(base.newBuilder().addPathSegment("").build())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Routes::class.java)
        return object : ProgressApi {
            override suspend fun list(user: String, pass: String) = routes.list(user, pass)
            override suspend fun put(user: String, pass: String, kind: String, streamId: Int, body: ProgressPutBody) =
                routes.put(kind, streamId, user, pass, body)
            override suspend fun delete(user: String, pass: String, kind: String, streamId: Int) =
                routes.delete(kind, streamId, user, pass)
        }
    }
}
