/*
 * Accepts credentials only when auth is 1 and status is Active. XtreamClient builds the player API
 * for a service base (Brand.requireServiceBase) and the playback route that stream URLs are joined
 * onto: the account server itself, or the stream base that server_info advertises when
 * Brand.advertisedStreamBase accepts it and the server is not pinned to a path.
 */
package com.m327.tvlatino.desktop.api

import com.m327.tvlatino.desktop.Brand
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

fun AuthResponse.acceptsCredentials() =
    user_info?.let { it.auth == 1 && it.status.equals("Active", true) } == true

object XtreamClient {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder().followRedirects(false).followSslRedirects(false)
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { it.proceed(it.request().newBuilder().header("User-Agent", Brand.userAgent).build()) }
            .build()
    }

    fun create(server: String): XtreamApi = Retrofit.Builder()
        .baseUrl(Brand.requireServiceBase(server).toString().trimEnd('/') + "/")
        .client(http)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(XtreamApi::class.java)

    /** Where stream URLs (/live, /movie, /series) of one account are built. */
    class PlaybackRoute private constructor(private val base: HttpUrl) {
        fun live(user: String, pass: String, id: Int, ext: String): String = url("live", user, pass, id, ext)
        fun vod(user: String, pass: String, id: Int, ext: String): String = url("movie", user, pass, id, ext)
        fun episode(user: String, pass: String, id: Int, ext: String): String = url("series", user, pass, id, ext)

        private fun url(kind: String, user: String, pass: String, id: Int, ext: String): String =
            base.newBuilder().addPathSegment(kind).addPathSegment(user).addPathSegment(pass)
                .addPathSegment("$id.$ext").build().toString()

        companion object {
            fun fromAccountServer(server: String): PlaybackRoute? = Brand.serviceBase(server)?.let(::PlaybackRoute)

            fun fromAuthenticated(server: String, response: AuthResponse): PlaybackRoute {
                val own = Brand.requireServiceBase(server)
                if (ServerRouting.pinnedStreamBase(server) != null) return PlaybackRoute(own)
                val advertised = response.server_info?.streamBase()?.let(Brand::advertisedStreamBase)
                return PlaybackRoute(advertised ?: own)
            }
        }
    }
}
