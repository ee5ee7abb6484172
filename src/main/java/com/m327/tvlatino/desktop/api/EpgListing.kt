/*
 * One EPG programme, from the Xtream short EPG (title and description in Base64) or from XMLTV
 * (encoded the same way by XmltvLoader). Times come from the *_timestamp epoch seconds, else from
 * the start/stop text ("yyyyMMddHHmmss +zzzz" or "yyyy-MM-dd HH:mm:ss", UTC when no offset).
 */
package com.m327.tvlatino.desktop.api

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpgListing(
    val channel_id: String? = null,
    val title: String = "",
    val description: String = "",
    val start: String? = null,
    @SerialName("end") val stop: String? = null,
    val start_timestamp: String? = null,
    val stop_timestamp: String? = null,
) {
    fun startMs(): Long? = millis(start_timestamp, start)
    fun stopMs(): Long? = millis(stop_timestamp, stop)
    fun decodedTitle(): String = decode(title)
    fun decodedDescription(): String = decode(description)

    private fun millis(seconds: String?, text: String?): Long? =
        seconds?.trim()?.toLongOrNull()?.times(1000) ?: text?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
            if (raw.length >= 14 && raw.take(14).all(Char::isDigit)) XmltvLoader.epoch(raw)
            else runCatching { LocalDateTime.parse(raw, xtreamTime).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
        }

    /** Text that is not Base64 is shown as it is. */
    private fun decode(value: String): String =
        runCatching { Base64.getDecoder().decode(value.trim()).decodeToString() }.getOrDefault(value)

    private companion object {
        val xtreamTime: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
