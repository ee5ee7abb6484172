/*
 * Shared building blocks for the player's overlay controls: a translucent panel look, a heading, a
 * pill-shaped action button and a slider, all using the same theme colors and two rounded shapes.
 * PlayerAction tracks pressed, hovered and focused state itself and derives its fill and stroke
 * from them in a fixed priority. PlayerSlider tracks only focus, to draw its ring. Callers own
 * every value and callback; the composables hold only transient interaction state.
 */
package com.m327.tvlatino.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.theme.accentLight
import com.m327.tvlatino.desktop.ui.theme.accentStroke
import com.m327.tvlatino.desktop.ui.theme.borderSubtle
import com.m327.tvlatino.desktop.ui.theme.brandPurple
import com.m327.tvlatino.desktop.ui.theme.brandPurpleDeep
import com.m327.tvlatino.desktop.ui.theme.panelGlassSoft
import com.m327.tvlatino.desktop.ui.theme.textPrimary

private val glassShape = RoundedCornerShape(12.dp)
private val actionShape = RoundedCornerShape(22.dp)
val playerSecondary = textPrimary.copy(alpha = 0.84f)

/**
 * Returns es only for AppLanguage.ES; every other language gets en.
 */
fun AppLanguage.copy(es: String, en: String) = if (this == AppLanguage.ES) es else en

@JvmName("copyFor")
fun copy(language: AppLanguage, es: String, en: String) = language.copy(es, en)

/**
 * clip comes first so both backgrounds are cut to the 12dp corners; the gradient is drawn over the
 * solid glass fill, fading a deep purple tint from the top to transparent at the bottom.
 */
fun Modifier.playerGlass(): Modifier =
    clip(glassShape)
        .background(panelGlassSoft)
        .background(Brush.verticalGradient(listOf(brandPurpleDeep.copy(alpha = 0.40f), Color.Transparent)))
        .border(1.dp, borderSubtle, glassShape)

@Composable
fun PlayerHeading(text: String) {
    Text(
        text = text,
        modifier = Modifier.semantics { heading() },
        color = textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun PlayerAction(
    label: String,
    icon: ImageVector? = null,
    compact: Boolean = false,
    active: Boolean? = null,
    iconOnly: Boolean = compact,
    selected: Boolean? = active,
    primary: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // One interaction source is shared by clickable or selectable and both collectors, so pressed
    // and hovered follow the same pointer events that fire onClick.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val hovered by interaction.collectIsHoveredAsState()
    // Focus is not read from the interaction source; the onFocusChanged callback in the modifier
    // chain below writes it.
    var focused by remember { mutableStateOf(false) }
    // The first matching branch wins: disabled beats everything, then pressed, focused, selected
    // and hovered. For example, a selected button that is also hovered shows the selected fill,
    // not the hover tint.
    val fill = when {
        !enabled -> Color.Transparent
        pressed -> brandPurple.copy(alpha = 0.36f)
        focused -> brandPurple.copy(alpha = 0.22f)
        selected == true -> brandPurpleDeep.copy(alpha = 0.70f)
        hovered -> textPrimary.copy(alpha = 0.09f)
        else -> Color.Transparent
    }
    // primary only changes the stroke here and the icon size below, never the fill.
    val stroke = when {
        !enabled -> borderSubtle
        focused || pressed || primary -> accentLight
        selected == true || hovered -> accentStroke
        else -> borderSubtle
    }
    // A null selected gives a plain button; any non-null value, false included, uses selectable,
    // so the selection state is exposed to accessibility services.
    val interactive = if (selected == null) {
        Modifier.clickable(interaction, indication = null, enabled = enabled, role = Role.Button, onClick = onClick)
    } else {
        Modifier.selectable(
            selected = selected,
            interactionSource = interaction,
            indication = null,
            enabled = enabled,
            role = Role.Button,
            onClick = onClick,
        )
    }
    val contentColor = if (enabled) textPrimary else textPrimary.copy(alpha = 0.42f)
    // Icon-only mode fixes the width at 44dp and drops the padding, and the label moves into
    // contentDescription because no text is drawn. onFocusChanged sits before interactive so it
    // sees the focus target that clickable or selectable adds. The border goes to 2dp only when
    // the button is both enabled and focused.
    Row(
        modifier = modifier
            .heightIn(min = 44.dp)
            .then(if (iconOnly) Modifier.width(44.dp) else Modifier.widthIn(min = 44.dp))
            .clip(actionShape)
            .background(fill)
            .border(if (enabled && focused) 2.dp else 1.dp, stroke, actionShape)
            .onFocusChanged { focused = it.isFocused }
            .then(interactive)
            .then(
                if (iconOnly) Modifier.semantics { contentDescription = label }
                else Modifier.padding(horizontal = 12.dp)
            ),
        horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let {
            // contentDescription is null because the visible label, or the row's semantics in
            // icon-only mode, already names the action.
            Icon(it, contentDescription = null, modifier = Modifier.size(if (primary) 23.dp else 19.dp), tint = contentColor)
        }
        if (!iconOnly) Text(label, color = contentColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // The check mark appears only when the button is selected and text is shown; icon-only
        // buttons show selection only through the fill and stroke.
        if (selected == true && !iconOnly) {
            Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = contentColor)
        }
    }
}

@Composable
fun PlayerSlider(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    valueRange: ClosedFloatingPointRange<Float> = range,
) {
    // This uses hasFocus rather than isFocused, so the ring also shows when a focus target inside
    // the slider holds focus. When the slider is unfocused, the border is 0dp and transparent.
    var focused by remember { mutableStateOf(false) }
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .semantics { contentDescription = label }
            .onFocusChanged { focused = it.hasFocus }
            .border(if (focused) 2.dp else 0.dp, if (focused) accentLight else Color.Transparent, actionShape),
        enabled = enabled,
        valueRange = valueRange,
        colors = SliderDefaults.colors(
            thumbColor = accentLight,
            activeTrackColor = accentLight,
            inactiveTrackColor = textPrimary.copy(alpha = 0.25f),
        ),
    )
}
