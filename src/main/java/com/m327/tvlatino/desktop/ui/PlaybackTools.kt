/*
 * Builds the playback tools panel of the desktop player from state and callbacks that the caller
 * owns. The panel edits a draft buffer mode and cache, sets or cancels a sleep timer, shows
 * connection diagnostics and can copy them, and lists keyboard shortcuts. Every change goes out
 * through onMode, onCache, onApply or onTimer, and the panel waits for new parameters before it
 * redraws. Its only local state is the advanced toggle. Labels are picked through language.copy,
 * with the Spanish text first and the English second.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.theme.borderSubtle
import com.m327.tvlatino.desktop.ui.theme.textPrimary

/**
 * Used both for the mode chips and for the Mode detail row. NORMAL returns "Normal" directly
 * because the text is the same in both languages.
 */
fun VlcPlaybackMode.playerLabel(language: AppLanguage): String = when (this) {
    VlcPlaybackMode.NORMAL -> "Normal"
    VlcPlaybackMode.FAST -> language.copy(label, "Fast")
    VlcPlaybackMode.SPORTS -> language.copy(label, "Sports")
}

/**
 * Shown by the Status row and the player's status line. The enum's own label is passed as the
 * first argument and an English phrase as the second.
 */
internal fun PlaybackPhase.playerLabel(language: AppLanguage): String = language.copy(label, when (this) {
    PlaybackPhase.IDLE -> "Idle"
    PlaybackPhase.STARTING -> "Opening"
    PlaybackPhase.PLAYING -> "Playing"
    PlaybackPhase.PAUSED -> "Paused"
    PlaybackPhase.RETRY_WAIT -> "Reconnecting"
    PlaybackPhase.ENDED -> "Not playing"
    PlaybackPhase.EXHAUSTED -> "No signal"
})

/**
 * The opt-in is needed because FlowRow, which wraps the chip rows onto extra lines, is
 * experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlaybackTools(
    draftMode: VlcPlaybackMode,
    draftCache: Int,
    onMode: (VlcPlaybackMode) -> Unit,
    onCache: (Int) -> Unit,
    onApply: () -> Unit,
    paused: Boolean,
    timerMs: Long?,
    onTimer: (Int?) -> Unit,
    diagnostic: PlaybackDiagnosticView?,
    language: AppLanguage,
) {
    val clipboard = LocalClipboardManager.current
    // Set up with remember only, so the advanced section closes again whenever the panel leaves
    // composition.
    var advanced by remember { mutableStateOf(false) }
    val range = VlcPlaybackMode.cacheRange
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        PlayerToolRow(
            Icons.Default.Tune,
            language.copy("Búfer", "Buffer"),
            draftMode.playerLabel(language),
        )
        // Each mode chip is marked selected when it equals draftMode. A click only reports the
        // mode through onMode, so the highlight moves once the caller passes the new draftMode
        // back in.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            VlcPlaybackMode.entries.forEach { mode ->
                PlayerAction(mode.playerLabel(language), selected = mode == draftMode) { onMode(mode) }
            }
        }
        Text(
            when (draftMode) {
                VlcPlaybackMode.NORMAL -> language.copy("Equilibrio de latencia y estabilidad.", "Balances latency and stability.")
                VlcPlaybackMode.FAST -> language.copy("Menos espera; puede ser más sensible a los cortes.", "Less waiting; may be more sensitive to interruptions.")
                VlcPlaybackMode.SPORTS -> language.copy("Más margen ante cortes y desentrelazado automático.", "More room for interruptions and automatic deinterlacing.")
            },
            color = playerSecondary,
            fontSize = 13.sp,
        )
        Text(
            language.copy("Caché: $draftCache ms", "Cache: $draftCache ms"),
            color = textPrimary,
            fontSize = 13.sp,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each step is 500 ms, clamped to cacheRange. For example, a draft 300 ms above
            // range.first becomes exactly range.first after one click. The button turns off once
            // the draft reaches the limit.
            PlayerAction("−500 ms", enabled = draftCache > range.first) { onCache((draftCache - 500).coerceIn(range)) }
            PlayerAction("+500 ms", enabled = draftCache < range.last) { onCache((draftCache + 500).coerceIn(range)) }
            // Only the label depends on paused. The same onApply callback runs in both cases, so
            // any delay until resume is up to the caller.
            PlayerAction(
                if (paused) language.copy("Aplicar al reanudar", "Apply on resume") else language.copy("Aplicar", "Apply"),
                primary = true,
                onClick = onApply,
            )
        }
        HorizontalDivider(color = borderSubtle)
        // A null timerMs means no timer is running, and the row shows the Off text instead of a
        // formatted time.
        PlayerToolRow(
            Icons.Default.Timer,
            language.copy("Temporizador", "Sleep timer"),
            timerMs?.let(::formatPlaybackMs) ?: language.copy("Desactivado", "Off"),
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Choices are sent as minutes, and Cancel sends null. Cancel is enabled only while
            // timerMs is non-null.
            PlaybackSleepTimer.choices.forEach { minutes -> PlayerAction("$minutes min") { onTimer(minutes) } }
            PlayerAction(language.copy("Cancelar", "Cancel"), enabled = timerMs != null) { onTimer(null) }
        }
        HorizontalDivider(color = borderSubtle)
        PlayerHeading(language.copy("Mi conexión", "My connection"))
        // Each basic row falls back to an em dash when diagnostic or its field is null. Resolution
        // needs both width and height, so 1920 and null still shows a dash.
        val basic = listOf(
            Triple(Icons.Default.Wifi, language.copy("Estado", "Status"), diagnostic?.phase?.let { it.playerLabel(language) } ?: "—"),
            Triple(Icons.Default.Tv, language.copy("Resolución", "Resolution"), diagnostic?.counters?.let { c -> if (c.width != null && c.height != null) "${c.width}×${c.height}" else null } ?: "—"),
            Triple(Icons.Default.Refresh, language.copy("Reconexiones", "Reconnections"), diagnostic?.retries?.toString() ?: "—"),
        )
        // Local helper that turns a nullable number into "N ms" or a dash. It keeps the two
        // millisecond rows consistent.
        fun ms(value: Number?) = value?.let { "$it ms" } ?: "—"
        // Built as label/value pairs with no icons. These rows appear only when the advanced
        // section is open, but they are always copied. Frames needs both displayed and lost to be
        // non-null.
        val details = listOf(
            language.copy("Motor", "Engine") to (if (diagnostic != null) "VLC" else "—"),
            language.copy("Tipo", "Type") to (diagnostic?.let { if (it.live) language.copy("En vivo", "Live") else language.copy("A demanda", "On demand") } ?: "—"),
            language.copy("Modo", "Mode") to (diagnostic?.mode?.let { it.playerLabel(language) } ?: "—"),
            language.copy("Caché solicitada", "Requested cache") to ms(diagnostic?.cacheMs),
            language.copy("Arranque", "Startup") to ms(diagnostic?.startupMs),
            language.copy("Cortes", "Interruptions") to (diagnostic?.cuts?.toString() ?: "—"),
            language.copy("Cuadros", "Frames") to (diagnostic?.counters?.let { c ->
                if (c.displayed != null && c.lost != null) language.copy("${c.displayed} mostrados / ${c.lost} perdidos", "${c.displayed} shown / ${c.lost} lost") else null
            } ?: "—"),
        )
        // The basic rows are always shown, whatever the state of the advanced toggle.
        for ((icon, label, value) in basic) PlayerToolRow(icon, label, value)
        PlayerAction(
            if (advanced) language.copy("Ocultar información avanzada", "Hide advanced information") else language.copy("Información avanzada", "Advanced information"),
            icon = if (advanced) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
            selected = advanced,
        ) { advanced = !advanced }
        if (advanced) {
            for ((label, value) in details) PlayerToolRow(null, label, value)
        }
        // Copies the three basic rows first and then all detail rows, one "label: value" line
        // each, even if the advanced section is closed. The button is disabled while there is no
        // diagnostic, so it never copies only dashes.
        PlayerAction(
            language.copy("Copiar diagnóstico", "Copy diagnostics"),
            icon = Icons.Default.ContentCopy,
            enabled = diagnostic != null,
        ) { clipboard.setText(AnnotatedString((basic.map { it.second to it.third } + details).joinToString("\n") { "${it.first}: ${it.second}" })) }
        HorizontalDivider(color = borderSubtle)
        Text(
            language.copy("Espacio/K o clic en vídeo: pausa · F o doble clic: pantalla completa · M: silencio · Rueda/↑↓: volumen · ←→: saltar si está disponible", "Space/K or click video: pause · F or double-click: full screen · M: mute · Wheel/↑↓: volume · ←→: skip when available"),
            color = playerSecondary,
            fontSize = 12.sp,
        )
    }
}

/**
 * A single label/value line. The icon slot can be null, as used for the detail rows.
 */
@Composable
private fun PlayerToolRow(icon: ImageVector?, label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = playerSecondary)
        // The weight makes the label take all width the icon and value leave over, pushing the
        // value to the right edge.
        Text(label, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // Values are capped at 170 dp and end-aligned, so long text wraps within that width
        // instead of squeezing out the label.
        Text(value, modifier = Modifier.widthIn(max = 170.dp), color = playerSecondary, fontSize = 13.sp, textAlign = TextAlign.End)
    }
}
