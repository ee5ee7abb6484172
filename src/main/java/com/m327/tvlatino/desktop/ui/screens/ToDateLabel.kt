/*
 * Formats an added-at time (epoch milliseconds) as a short day/month/year label in the local zone.
 */
package com.m327.tvlatino.desktop.ui.screens

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val dateLabel = DateTimeFormatter.ofPattern("dd/MM/yyyy")

fun toDateLabel(ms: Long): String = dateLabel.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))
