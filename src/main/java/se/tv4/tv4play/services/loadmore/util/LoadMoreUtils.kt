package se.tv4.tv4play.services.loadmore.util

/**
 * Whether the item at [position] lies within the last [threshold] items of [items], so the next
 * page should be loaded. For example position 8 of 10 items with threshold 3 gives true.
 */
fun shouldLoadMore(position: Int, threshold: Int, items: List<*>): Boolean =
    position >= items.size - threshold
