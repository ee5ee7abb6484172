/*
 * Accepts credentials only when auth is 1 and status is Active.
 */
package com.m327.tvlatino.desktop.api

fun AuthResponse.acceptsCredentials() =
    user_info?.let { it.auth == 1 && it.status.equals("Active", true) } == true
