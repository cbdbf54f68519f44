/*
 * Adobe operations called by TrackingManager: page views, search, sign-in and sign-out events, and
 * UTM values held for later.
 */
package se.tv4.tv4play.services.tracking.adobe

import se.tv4.tv4play.services.tracking.events.UtmParameters

interface AdobeAnalytics {
    fun trackPageView(pageName: String)

    fun trackUtmParameters(utmParameters: UtmParameters)

    fun trackInternalSearch(resultCount: Int, searchTerm: String)

    fun trackSignOut()

    fun trackSignIn()
}
