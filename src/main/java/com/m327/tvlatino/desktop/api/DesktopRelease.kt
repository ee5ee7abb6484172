/*
 * The update manifest: the newest version, its installer path relative to the feed, and its SHA-256.
 */
package com.m327.tvlatino.desktop.api

import kotlinx.serialization.Serializable

@Serializable
data class DesktopRelease(val version: String, val url: String, val sha256: String)
