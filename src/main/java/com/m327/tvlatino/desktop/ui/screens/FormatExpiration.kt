/*
 * Turns the Xtream exp_date (Unix seconds as text) into the account block's expiry text, the days
 * left and an expired flag. A missing or non-numeric date means an account without expiry.
 */
package com.m327.tvlatino.desktop.ui.screens

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

internal fun formatExpiration(
    exp: String?,
    now: Long = System.currentTimeMillis(),
    zone: ZoneId = ZoneId.systemDefault(),
): Triple<String, String?, Boolean> {
    val seconds = exp?.trim()?.toLongOrNull()?.takeIf { it > 0 } ?: return Triple("Sin vencimiento", null, false)
    val ends = Instant.ofEpochSecond(seconds)
    val day = ends.atZone(zone).toLocalDate()
    val text = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    // Days count calendar days, so an account ending later today reads "Vence hoy".
    val days = ChronoUnit.DAYS.between(LocalDate.ofInstant(Instant.ofEpochMilli(now), zone), day)
    return when {
        ends.toEpochMilli() <= now -> Triple(text, "Cuenta vencida", true)
        days == 0L -> Triple(text, "Vence hoy", false)
        days == 1L -> Triple(text, "Queda 1 día", false)
        else -> Triple(text, "Quedan $days días", false)
    }
}
