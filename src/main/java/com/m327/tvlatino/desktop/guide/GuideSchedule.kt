/*
 * Combines one channel's day listings and its XMLTV guide entries into a single schedule, and
 * explains why a block is empty. Each source keeps its GuideResult state. A missing map entry
 * means not yet known, a null value means the fetch failed, and a list means data. status uses
 * fullFor to judge whether anything has arrived yet.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.EpgListing
import com.m327.tvlatino.desktop.api.LiveStream

/**
 * The schedule the guide shows, and where each piece of it came from.
 *
 * Holds [GuideResult]s rather than plain lists so that FAILURE is remembered as
 * failure instead of flattening into "no data". That distinction is what lets the
 * guide tell the parent "could not load" versus "nothing scheduled" versus "still
 * loading".
 */
class GuideSchedule(
    /** The whole XMLTV guide keyed by EPG channel id, or `null` until it has been fetched. */
    val full: GuideResult<Map<String, List<EpgListing>>>?,
    val short: Map<Int, GuideResult<List<EpgListing>>>,
    val day: Map<Int, GuideResult<List<EpgListing>>>,
    val useXml: Boolean,
) {
    /**
     * The day schedule of [channel] followed by its XMLTV listings; either alone
     * when the other is empty.
     */
    fun fullFor(channel: LiveStream): List<EpgListing> {
        // Listings are looked up by the trimmed EPG id. A missing id, or a guide that is unfetched
        // or failed, gives an empty list.
        val xml = channel.epg_channel_id?.trim()?.let { full?.value?.get(it) }.orEmpty()
        val extended = day[channel.stream_id]?.value.orEmpty()
        // Day listings come first, and the two lists are concatenated as they are, without merging
        // or sorting.
        return when {
            extended.isEmpty() -> xml
            xml.isEmpty() -> extended
            else -> extended + xml
        }
    }

    fun shortFor(channel: LiveStream): List<EpgListing> = short[channel.stream_id]?.value.orEmpty()

    /**
     * Why a block may be empty, from the facts we hold.
     */
    fun status(channel: LiveStream, es: Boolean): String {
        // XMLTV counts only when it is enabled and the channel has a non-blank EPG id.
        val hasXml = useXml && !channel.epg_channel_id.isNullOrBlank()
        val brief = short[channel.stream_id]
        // Still loading while the XMLTV guide is awaited, or while the short request
        // is missing and nothing else has been found.
        val stillLooking = hasXml && full == null ||
            brief == null && fullFor(channel).isEmpty()
        // The order matters: loading is decided before any failure, so a pending source never
        // shows as failed.
        return when {
            stillLooking -> if (es) "Cargando programación…" else "Loading schedule…"
            // For example, if the short fetch failed and XMLTV does not apply, this reports
            // failure. If XMLTV applies and loaded without this channel, the result falls through
            // to no schedule.
            brief != null && brief.value == null && !hasXml ->
                if (es) "No se pudo cargar la programación" else "Could not load the schedule"
            // With an EPG id, the short request failing counts only if XMLTV failed too.
            brief != null && brief.value == null && full?.value == null ->
                if (es) "No se pudo cargar la programación" else "Could not load the schedule"
            else -> if (es) "Sin programación para este horario" else "No schedule for this time"
        }
    }
}
