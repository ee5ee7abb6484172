/*
 * The six kinds of favorite ids: channels, movies, series and their categories.
 */
package com.m327.tvlatino.desktop.data

enum class FavoriteKind { LIVE, VOD, SERIES, LIVE_CATEGORY, VOD_CATEGORY, SERIES_CATEGORY }
