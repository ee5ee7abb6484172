/*
 * Sort key that orders (index, label) pairs by their integer first element alone.
 */
package com.m327.tvlatino.desktop.ui

internal object PairFirstSelector : (Pair<Int, String>) -> Comparable<*>? {
    override fun invoke(pair: Pair<Int, String>) = pair.first
}
