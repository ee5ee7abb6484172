/*
 * Fills the home header with the featured item's title, the clock's time, date and weather line,
 * and a tagline in the current app language.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import com.m327.tvlatino.desktop.api.TmdbItem
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.ui.components.PlayerHomeHeader
import com.m327.tvlatino.desktop.ui.family.familyText

private class HomeFeaturedHeader(
    private val featured: TmdbItem?,
    private val clock: HomeClock,
    private val language: State<AppLanguage>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The arguments are positional, so their order must match PlayerHomeHeader's parameters. A
        // null featured item or missing weather passes null in that slot.
        PlayerHomeHeader(
            featured?.displayTitle,
            clock.time,
            clock.date,
            clock.weather?.line,
            familyText(
                language.value,
                "Todo tu entretenimiento en un solo lugar",
                "All your entertainment in one place",
            ),
        )
    }
}

/** The dashboard's first item: the header for the featured title, clock and weather. */
@Composable
internal fun LazyItemScope.FeaturedHero(item: TmdbItem?, clock: HomeClock, language: AppLanguage) =
    HomeFeaturedHeader(item, clock, rememberUpdatedState(language))(this)
