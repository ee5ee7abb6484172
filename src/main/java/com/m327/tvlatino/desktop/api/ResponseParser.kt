/*
 * Turns a fetched OkHttp response into ServerGroups, returning null for a missing body, a
 * non-success status or a body over 262,144 bytes. The second lambda argument is ignored.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.decodeFromString
import okhttp3.Response

internal val fetchRemoteResponseParser: (Response, () -> Boolean) -> ServerGroups? =
    { response, _ ->
        val body = response.body
        if (body == null) {
            null
        } else if (!response.isSuccessful || body.contentLength() > 262_144L) {
            null
        } else {
            // Read one byte past the limit to detect bodies larger than declared.
            val bytes = body.byteStream().readNBytes(262_145)
            // readNBytes stops at 262,145 bytes, so a read of that size means the body is
            // oversized, while exactly 262,144 bytes still decodes.
            if (bytes.size > 262_144) {
                null
            } else {
                ServerConfig.json.decodeFromString<ServerGroups>(bytes.decodeToString())
            }
        }
    }
