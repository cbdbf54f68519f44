/*
 * Wraps an optional Adobe tracker so that TrackingManager can run without it.
 */
package se.tv4.tv4play.services.tracking.adobe

internal data class AdobeAnalyticsProvider(
    val adobeAnalytics: AdobeAnalytics?,
)
