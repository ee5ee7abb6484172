/*
 * Sort key that maps index -1 to key -1 whatever its language, and maps every other pair to
 * languagePriority of its string.
 */
package com.m327.tvlatino.desktop.ui

internal object PairPrioritySelector : (Pair<Int, String>) -> Comparable<*>? {
    override fun invoke(pair: Pair<Int, String>) =
        if (pair.first == -1) {
            -1
        } else {
            languagePriority(pair.second)
        }
}
