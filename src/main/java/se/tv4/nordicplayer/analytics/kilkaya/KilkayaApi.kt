/*
 * Sends one Kilkaya video event together with its play time.
 */
package se.tv4.nordicplayer.analytics.kilkaya

interface KilkayaApi {
    fun trackEvent(eventType: KilkayaEventType, playTime: Long)
}
