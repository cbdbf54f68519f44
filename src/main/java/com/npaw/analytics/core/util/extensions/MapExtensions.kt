/*
 * Helpers for request parameter maps: addTriggeredEvents merges a caller's triggeredEvents value
 * and a stack-trace value into the receiver, and flat maps convert to JSON text.
 */
package com.npaw.analytics.core.util.extensions

import com.npaw.analytics.core.util.NPAWUtil
import java.util.HashMap

// MutableMap extensions
fun MutableMap<String, String>.addTriggeredEvents(
    params: Map<String, String> = HashMap(),
    stackTraceIndex: Int = -1
): Map<String, String> {
    // A given index moves one deeper, for example 2 becomes 3, while -1 passes through unchanged.
    val methodIndex = if (stackTraceIndex != -1) stackTraceIndex + 1 else stackTraceIndex
    params["triggeredEvents"]?.let { this["triggeredEvents"] = it }
    NPAWUtil.getTriggeredEventTrace(methodIndex)?.let {
        val paramsTriggeredEventTrace = HashMap<String, String>()
        paramsTriggeredEventTrace["triggeredEvents"] = it
        concatTriggeredEventsAndJoinInParams(newParams = paramsTriggeredEventTrace)
    }
    return this
}

fun MutableMap<String, String>.concatTriggeredEventsAndJoinInParams(newParams: Map<String, String>) {
    newParams.forEach { entry ->
        if (entry.key == "triggeredEvents" && this.containsKey(entry.key)) {
            // An existing triggeredEvents value is extended, so "a" plus "b" gives "a, b"; other
            // keys are overwritten.
            this[entry.key] = "${this[entry.key]}, ${entry.value}"
        } else {
            this[entry.key] = entry.value
        }

    }
}

fun <K, V> MutableMap<K, V>.putAllIfAbsent(from: Map<K, V>) {
    from.forEach {
        if (!this.containsKey(it.key)) {
            this[it.key] = it.value
        }
    }
}

fun Map<String, String>.toJsonString(): String {
    // Keys and values go in quoted as they are, so a map of a to 1 gives {"a":"1"}.
    return "{${this.entries.joinToString(",") { "\"${it.key}\":\"${it.value}\"" }}}"
}
