/*
 * The fixed rows of the Live TV category list and the choice they make: "All" and "My list" select
 * the keys "__all__" and "__favorites__" of LiveGuideState.category, a category row its id. Each
 * choice also bumps the focus signal, so the channel list takes focus.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.m327.tvlatino.desktop.api.LiveStream
import com.m327.tvlatino.desktop.guide.LiveGuideState

internal fun liveTvTabLabel(es: Boolean, esText: String, enText: String): String = if (es) esText else enText

internal fun chooseLiveTvCategory(enabled: Boolean, category: String, state: LiveGuideState, focusSignal: MutableIntState, categoryId: String) {
    if (!enabled) return
    // Picking the open category again only moves focus to its channels.
    if (category != categoryId) state.category = categoryId
    focusSignal.intValue++
}

internal class MyListSelect(
    private val enabled: Boolean,
    private val category: String,
    private val state: LiveGuideState,
    private val focusSignal: MutableIntState,
) : () -> Unit {
    override fun invoke() = chooseLiveTvCategory(enabled, category, state, focusSignal, "__favorites__")
}

@Composable
internal fun LiveTvAllRow(all: List<LiveStream>, category: String, es: Boolean, enabled: Boolean, state: LiveGuideState, focusSignal: MutableIntState) {
    CatalogCategoryRow(
        name = liveTvTabLabel(es, "Todos", "All"),
        count = all.size,
        selected = category == "__all__",
        spanish = es,
        onClick = { chooseLiveTvCategory(enabled, category, state, focusSignal, "__all__") },
        enabled = enabled,
    )
}
