/*
 * Defines the fixed set of home screen tabs. Each tab carries a Spanish label, an English label
 * and a Material icon, and label picks which text to show from the app language.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

import com.m327.tvlatino.desktop.data.AppLanguage

enum class HomeTab(val labelEs: String, val labelEn: String, val icon: ImageVector) {
    HOME("Inicio", "Home", Icons.Default.Home),
    TV_LIVE("TV en vivo", "Live TV", Icons.Default.LiveTv),
    GUIDE("Guía", "Guide", Icons.Default.CalendarMonth),
    MOVIES("Películas", "Movies", Icons.Default.Movie),
    SHOWS("Series", "Series", Icons.Default.Tv),
    FAVORITES("Favoritos", "Favorites", Icons.Default.Favorite),
    SETTINGS("Ajustes", "Settings", Icons.Default.Settings);

    /**
     * Only AppLanguage.ES yields the Spanish label; every other language value falls back to
     * English.
     */
    fun label(language: AppLanguage): String = if (language == AppLanguage.ES) labelEs else labelEn
}
