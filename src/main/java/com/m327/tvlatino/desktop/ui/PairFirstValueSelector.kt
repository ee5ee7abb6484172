/*
 * Sort key that orders pairs by their integer first element, the same key as PairFirstSelector.
 */
package com.m327.tvlatino.desktop.ui

internal object PairFirstValueSelector : (Pair<Int, String>) -> Comparable<*>? {
    override fun invoke(pair: Pair<Int, String>) = pair.first
}
