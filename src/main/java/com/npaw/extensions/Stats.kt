/*
 * Null-aware helpers that compute how much a numeric property changed between two snapshots. They
 * return null when there is no current value or no change.
 */
package com.npaw.extensions

internal inline fun <T> deltaDouble(
    first: T,
    second: T?,
    property: (T) -> Double?
): Double? {
    // A missing second snapshot or property counts as zero. For example, first 10.0 with second
    // null gives 10.0, and equal values such as 5.0 and 5.0 give null.
    return first?.let { property(it) }?.let {
        (it - (second?.let { p -> property(p) } ?: 0.0)).takeIf { delta -> delta != 0.0 }
    }
}

internal inline fun <T> deltaInt(
    first: T,
    second: T?,
    property: (T) -> Int?
): Int? {
    return first?.let { property(it) }?.let {
        (it - (second?.let { p -> property(p) } ?: 0)).takeIf { delta -> delta != 0 }
    }
}

internal inline fun <T> deltaLong(
    first: T,
    second: T?,
    property: (T) -> Long?
): Long? {
    return first?.let { property(it) }?.let {
        (it - (second?.let { p -> property(p) } ?: 0L)).takeIf { delta -> delta != 0L }
    }
}
