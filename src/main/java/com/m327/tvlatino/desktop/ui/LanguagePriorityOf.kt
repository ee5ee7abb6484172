/*
 * Sort key for (index, language) pairs that ranks each pair by languagePriority of its string.
 */
package com.m327.tvlatino.desktop.ui

internal object LanguagePriorityOf : (Pair<Int, String>) -> Comparable<*>? {
    override fun invoke(pair: Pair<Int, String>) = languagePriority(pair.second)
}
