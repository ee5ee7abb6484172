/*
 * The account progress API of the service, on the account's own server: list, save and delete a
 * stream's position, authenticated with the account's user and password. ProgressApiFactory gives
 * the working client.
 */
package com.m327.tvlatino.desktop.progress

import kotlinx.serialization.Serializable

@Serializable
data class ProgressPutBody(
    val currentTime: Double,
    val duration: Double,
    val title: String? = null,
    val subtitle: String? = null,
)

interface ProgressApi {
    /** GET progress?username=&password= */
    suspend fun list(user: String, pass: String): List<PlaybackEntry>

    /** PUT progress/{kind}/{streamId}?username=&password= with the body as JSON. */
    suspend fun put(user: String, pass: String, kind: String, streamId: Int, body: ProgressPutBody)

    /** DELETE progress/{kind}/{streamId}?username=&password= */
    suspend fun delete(user: String, pass: String, kind: String, streamId: Int)
}
