package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.WeatherClient

/** Hora, fecha y clima; `weather` puede ser nulo. */
data class HomeClock(
    val time: String,
    val date: String,
    val weather: WeatherClient.Snapshot?,
)
