/*
 * Builds the guide view a parent may see. When hiding is on, it drops adult categories and
 * channels and also returns the adult category ids.
 */
package com.m327.tvlatino.desktop.guide

import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.api.LiveStream

/**
 * Which of the fetched guide data a parent can actually see.
 *
 * When [hideAdult] is set, a channel is hidden if its category is adult or if
 * [isAdult] matches the channel's own name.
 */
fun guideAllowed(
    categories: List<Category>,
    channels: List<LiveStream>,
    hideAdult: Boolean,
    isAdult: (String) -> Boolean,
): GuideAllowed {
    val adultCats = if (hideAdult) {
        // These are category ids whose name tests adult. When hiding is off the set is empty, so
        // nothing below is filtered.
        categories.filter { isAdult(it.category_name) }.mapTo(LinkedHashSet()) { it.category_id }
    } else emptySet()
    // A channel in an adult category is hidden even if its own name passes.
    val adultChannels = if (hideAdult) channels
        .filter { it.category_id in adultCats || isAdult(it.name) }
        .mapTo(LinkedHashSet()) { it.stream_id }
    else emptySet()

    // Repeated category ids keep only the first entry. Channels are not deduplicated.
    return GuideAllowed(
        categories = categories.filterNot { it.category_id in adultCats }.distinctBy { it.category_id },
        channels = channels.filterNot { it.stream_id in adultChannels },
        adultCats,
    )
}
