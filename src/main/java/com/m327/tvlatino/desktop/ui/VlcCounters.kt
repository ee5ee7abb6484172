/*
 * Optional video size and displayed/lost counts, each null when not supplied.
 */
package com.m327.tvlatino.desktop.ui

data class VlcCounters(
    val width: Int? = null,
    val height: Int? = null,
    val displayed: Int? = null,
    val lost: Int? = null,
)
