/*
 * Holds the app version string that Brand embeds in its user agent.
 */
package com.m327.tvlatino.desktop

object AppVersion { const val VALUE = "4.3.2" }
