/*
 * Marks an analytics integration that can be torn down.
 */
package se.tv4.nordicplayer.analytics

interface AnalyticsProvider {
    fun destroy()
}
