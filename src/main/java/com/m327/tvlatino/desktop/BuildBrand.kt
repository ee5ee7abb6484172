/*
 * Compile-time brand constants. Main takes the window title from NAME, and the fallback and legacy
 * entries hold server base URLs.
 */
package com.m327.tvlatino.desktop

object BuildBrand {
    const val IS_NOVERA: Boolean = true
    const val NAME: String = "Novera Stream"
    const val HOST: String = "brand.example"
    const val FALLBACK: String = "http://tv.brand.example"
    const val FALLBACK_PRO: String = ""
    const val FALLBACK_REGULAR: String = ""
    const val LEGACY_NUMERIC: String = "http://tv.brand.example"
    const val LEGACY_ALPHANUMERIC: String = "http://tv.brand.example"
}
