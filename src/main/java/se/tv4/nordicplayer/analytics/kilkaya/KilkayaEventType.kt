/*
 * Kilkaya video events; trackingName lowercases them, e.g. "pause".
 */
package se.tv4.nordicplayer.analytics.kilkaya

enum class KilkayaEventType {
    LOAD,
    START,
    PAUSE;

    fun trackingName(): String = name.lowercase()
}
