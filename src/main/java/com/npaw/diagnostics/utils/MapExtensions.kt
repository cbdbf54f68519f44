/*
 * Renders each map entry as "key: value", joined by the separator in the map's iteration order.
 */
package com.npaw.diagnostics.utils

internal fun <K, V> Map<K, V>.prettyString(separator: CharSequence = ", "): String {
    return entries.map {
        "${it.key}: ${it.value}"
    }.joinToString(separator = separator)
}
