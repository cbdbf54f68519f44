package com.npaw.diagnostics

/**
 * Each mandatory set is a subset of the matching considered set.
 */
private val mandatoryPlayerEvents = setOf(
    "start",
    "joinTime",
    "ping",
    "stop",
)
private val mandatoryAdEvents = setOf(
    "adStart",
    "adManifest",
    "adJoin",
    "adStop",
    "adBreakStart",
    "adQuartile",
    "adBreakStop",
)

/**
 * Adds pause, resume, seek, buffer and error events to the mandatory player events.
 */
private val consideredPlayerEvents = setOf(
    "start",
    "joinTime",
    "ping",
    "pause",
    "resume",
    "seek",
    "bufferUnderrun",
    "error",
    "stop",
)

private val consideredAdEvents = setOf(
    "adStart",
    "adManifest",
    "adJoin",
    "adStop",
    "adBreakStart",
    "adQuartile",
    "adBreakStop",
    "adPause",
    "adResume",
    "adBufferUnderrun",
    "adError",
)

/**
 * Parameter names shared by player and ad requests.
 */
private val commonRequestParameters = setOf(
    "accountCode",
    "code",
    "sessionRoot",
    "pluginVersion",
    "pingTime",
    "timemark",
    "triggeredEvents",
)
