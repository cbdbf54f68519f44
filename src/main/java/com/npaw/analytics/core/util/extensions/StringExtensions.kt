/*
 * Parses "key":"value" pairs from a string into a map, where a repeated key keeps its last value.
 */
package com.npaw.analytics.core.util.extensions

fun String.toParamsMap(): Map<String, String> {
    return Regex("\\\"(.*?)\\\"\\:\"(.*?)\"").findAll(this).associate { item ->
        item.groupValues[1] to item.groupValues[2]
    }
}
