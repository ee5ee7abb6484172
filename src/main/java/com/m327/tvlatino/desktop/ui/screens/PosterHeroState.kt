/*
 * The poster the catalog browser's hero line describes: its id and display title, as
 * PosterFocusListener records them.
 */
package com.m327.tvlatino.desktop.ui.screens

internal typealias PosterHeroState = Pair<String, String>
