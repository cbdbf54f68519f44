/*
 * Holds the fixed service names used as event keys and request paths. The offline repository
 * compares a request's event against START, INIT, STOP, PING and OFFLINE_EVENTS to decide whether
 * to store it.
 */
package com.npaw.analytics.core.nqs

object Services {
    // API
    const val CDN_PING = "cdn"
    const val PING = "ping"
    const val DATA = "data"
    const val CONFIGURATION = "configuration"

    // Events
    const val START = "start"
    /**
     * START and INIT are both treated as view starters, so either one can put a view into offline
     * mode.
     */
    const val INIT = "init"
    const val STOP = "stop"
    const val PAUSE = "pause"
    const val RESUME = "resume"
    const val SEEK = "seek"
    const val BUFFER = "bufferUnderrun"
    const val ERROR = "error"
    const val JOIN = "joinTime"
    const val OFFLINE_EVENTS = "offlineEvents"

    // Ads Events
    const val AD_INIT = "adInit"
    const val AD_MANIFEST = "adManifest"
    const val AD_START = "adStart"
    const val AD_JOIN = "adJoin"
    const val AD_PAUSE = "adPause"
    const val AD_RESUME = "adResume"
    const val AD_BUFFER = "adBufferUnderrun"
    const val AD_ERROR = "adError"
    const val AD_STOP = "adStop"
    const val AD_CLICK = "adClick"
    const val AD_QUARTILE = "adQuartile"
    const val AD_BREAK_START = "adBreakStart"
    const val AD_BREAK_STOP = "adBreakStop"

    // Session and video events
    const val SESSION_NAV = "infinity/session/nav"
    /**
     * Unlike the single-word event names above, these values are slash-separated paths.
     */
    const val SESSION_START = "infinity/session/start"
    const val SESSION_BEAT = "infinity/session/beat"
    const val SESSION_STOP = "infinity/session/stop"
    const val SESSION_EVENT = "infinity/session/event"
    const val SESSION_PLUGIN_LOGS = "infinity/session/pluginLogs"
    const val VIDEO_EVENT = "infinity/video/event"
    const val PLUGIN_LOGS = "infinity/video/pluginLogs"
}
