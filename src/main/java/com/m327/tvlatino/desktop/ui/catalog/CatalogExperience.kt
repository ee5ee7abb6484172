/*
 * Turns raw provider catalog names into display titles, detail-sheet metadata and search keys.
 * displayCatalogTitle removes whole-tag groups, language prefixes, the episode prefix and trailing
 * quality, and displayEpisodeTitle cuts at an SxEy code before reusing it. catalogMetadata reads
 * year and quality with the same regexes, so what a title drops is what the sheet shows.
 * normalizeCatalogSearch is shared by queries and indexed titles, so both compare in one form.
 */
package com.m327.tvlatino.desktop.ui.catalog

import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.delay

// Grupos entre paréntesis o corchetes, p. ej. "(2023 | ESP | HD)": se retiran
// del título sólo si todo su contenido es año, calidad o idioma; de ellos
// catalogMetadata saca el año y la calidad.
private val groupTag = Regex("\\(([^()]*)\\)|\\[([^\\[\\]]*)\\]")

/**
 * Years 1800–2199; callers use matches(), so a tag must be the whole four digits.
 */
private val yearTag = Regex("(?:18|19|20|21)\\d{2}")

private const val QUALITY = "4K|UHD|FHD|1080P|720P|HD|SD|HDCAM|CAM"
/**
 * No anchors, but String.matches needs the whole token to fit one alternative, so "EN" matches and
 * "ENTRE" does not.
 */
private val languageTag = Regex("(?i)SUBS?|SUBTITULAD[AO]S?|SUBTITLED|LATIN[OA]|LAT|ESP|ESPA[NÑ]OL|CASTELLANO|INGL[EÉ]S|ENGLISH|ENG|EN|ES|LA|MX|DUAL|MULTI|VOSE|VO|DOBLAD[AO]S?|AUDIO")
// "ES|", "EN -", "LAT:", "SUB|" al inicio: prefijos de idioma/fuente que los
// proveedores anteponen al título ("ES| Sentinel").
private val prefixTag = Regex("(?i)^\\s*\\|?\\s*(ES|EN|LAT|LA|MX|US|SUB|4K)\\s*[|:\\-]\\s*")
// Calidad al final del título ("... 1080P"): se extrae para la ficha y se
// borra del título; en otra posición se conserva.
private val qualityToken = Regex("(?i)$QUALITY")
/**
 * Quality must follow the start or a separator and end the text: "Sentinel 1080P" gives group 1
 * "1080P", while "SHD" does not match.
 */
private val qualityTail = Regex("(?i)(?:^|[\\s|:\\-])($QUALITY)\\s*$")

// Prefijo de episodio "T1 E2 · " y código "S1E2".
private val episodePrefix = Regex("(?i)^\\s*T\\d+\\s*E\\d+\\s*·\\s*")
/**
 * Word boundaries keep codes inside longer words from matching.
 */
private val episodeCode = Regex("(?i)\\bS\\d{1,2}\\s*E\\d{1,3}\\b")

/**
 * Splits group content such as "2023 | ESP/HD" into the tokens 2023, ESP and HD.
 */
private val tagsSeparator = Regex("[\\s|/·,+\\-]+")
private val edges = Regex("^[\\s|:\\-·—]+|[\\s|:\\-·—]+$")
private val spaces = Regex("\\s{2,}")
private val accents = Regex("\\p{Mn}+")

/** Contenido del paréntesis o corchete del match, sin espacios en los bordes. */
private fun MatchResult.tag(): String = (groups[1]?.value ?: groups[2]?.value ?: "").trim()

// Título para mostrar: sin grupos técnicos, prefijos de idioma, prefijo de
// episodio ni calidad final; si no queda nada, el original recortado.
fun displayCatalogTitle(raw: String): String {
    var name = groupTag.replace(raw) { match ->
        val tags = match.tag().split(tagsSeparator).filter { it.isNotBlank() }
        // "Sentinel (2023 | ESP)" has only known tokens and becomes a space, while "(Director's
        // Cut)" and an empty "()" stay.
        if (tags.isNotEmpty() && tags.all { it.matches(yearTag) || it.matches(qualityToken) || it.matches(languageTag) }) {
            " "
        } else {
            match.value
        }
    }
    name = prefixTag.replace(name, "")
    name = episodePrefix.replace(name, "")
    // Runs after group removal, so "Sentinel 1080P (2023)" first becomes "Sentinel 1080P " and
    // then loses the quality.
    name = qualityTail.replace(name, "")

    // If nothing is left, the trimmed input is returned: "ES| HD" loses "ES| " and then "HD", so
    // it comes back as "ES| HD".
    return name
        .replace(spaces, " ")
        .replace(edges, "")
        .ifBlank { raw.trim() }
}

/** Nombre de un episodio: sin el prefijo "T1 E2 · " y, si hay un código
 *  "S1E2", sólo lo que le sigue (o todo el nombre si no le sigue nada). */
fun displayEpisodeTitle(raw: String): String {
    val name = raw.replace(episodePrefix, "")
    val code = episodeCode.find(name) ?: return displayCatalogTitle(name)
    // "Serie S01E02 - Piloto" leaves "Piloto" once the separators at the edges are removed; with
    // nothing after the code, the whole name is kept.
    val rest = name.substring(code.range.last + 1).replace(edges, "")
    return displayCatalogTitle(rest.ifBlank { name })
}

/** Metadata para la ficha: año, calidad y rating (sobre 10, o rating5 sobre 5 duplicado). */
fun catalogMetadata(raw: String, date: String?, rating: String?, rating5: Double?): List<String> {
    val tags = groupTag.findAll(raw).flatMap { it.tag().split(tagsSeparator) }.toList()
    // A release date such as "2021-05-03" comes before any year in the name's groups.
    val year = date?.take(4)?.takeIf { it.matches(yearTag) }
        ?: tags.firstOrNull { it.matches(yearTag) }
    // Priority: trailing quality, then a group token, then a prefix that is itself a quality such
    // as "4K|".
    val quality = qualityTail.find(raw)?.groupValues?.get(1)
        ?: tags.firstOrNull { it.matches(qualityToken) }
        ?: prefixTag.find(raw)?.groupValues?.get(1)?.takeIf { it.matches(qualityToken) }
    // A 0–10 rating comes first; rating5 3.5 becomes 7.0, shown as "★ 7".
    val stars = formatCatalogRating(rating?.trim()?.toDoubleOrNull())
        ?: formatCatalogRating(rating5?.times(2))
    return listOfNotNull(year, quality?.uppercase(), stars)
}

const val CATALOG_SEARCH_DELAY_MS = 220L

fun formatCatalogRating(score: Double?): String? {
    // Zero, negative, NaN or above 10 means no rating is shown.
    if (score == null || score.isInfinite() || score.isNaN() || score <= 0.0 || score > 10.0) return null
    // Locale.ROOT keeps the decimal point; 6.5 stays "★ 6.5" and 7.0 loses ".0".
    return "★ " + String.format(Locale.ROOT, "%.1f", score).removeSuffix(".0")
}

/**
 * NFD splits accented letters into base plus combining marks, which are then removed: "Canción"
 * becomes "cancion".
 */
fun normalizeCatalogSearch(raw: String): String =
    Normalizer.normalize(raw, Normalizer.Form.NFD)
        .replace(accents, "")
        .lowercase()
        .trim()

/** Espera el retardo de búsqueda y luego ejecuta [search]. */
suspend fun <T> afterCatalogSearchDebounce(search: suspend () -> T): T {
    delay(CATALOG_SEARCH_DELAY_MS)
    return search()
}

/**
 * Fracción vista y tiempo restante; sin posición o con una duración que no
 * la supera no hay progreso.
 */
fun watchProgress(positionMs: Long, durationMs: Long): WatchProgress? {
    // Position 30000 of 120000 gives fraction 0.25 and 90000 ms left; a position at or past the
    // duration gives null.
    if (positionMs <= 0L || durationMs <= positionMs) return null
    return WatchProgress(
        fraction = (positionMs.toDouble() / durationMs.toDouble()).toFloat(),
        remainingMs = durationMs - positionMs,
    )
}
