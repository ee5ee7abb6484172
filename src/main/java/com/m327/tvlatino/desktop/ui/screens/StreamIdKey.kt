/*
 * Shared key lambda that turns a movie's numeric stream_id into a string.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.VodStream

internal val StreamIdKey: (VodStream) -> String = { it.stream_id.toString() }
