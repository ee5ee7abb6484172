/*
 * Leaves adult categories, and the titles in them or named as adult, out of a catalog section
 * while parental control hides adult content; with hiding off both lists pass unchanged.
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.data.ParentalControl

internal fun <T> withoutAdult(
    hide: Boolean,
    categories: List<Category>,
    items: List<T>,
    categoryOf: (T) -> String?,
    nameOf: (T) -> String,
): Pair<List<Category>, List<T>> {
    if (!hide) return categories to items
    val adult = categories.filter { ParentalControl.isAdult(it.category_name) }.mapTo(HashSet()) { it.category_id }
    return categories.filterNot { it.category_id in adult } to
        items.filterNot { categoryOf(it) in adult || ParentalControl.isAdult(nameOf(it)) }
}
