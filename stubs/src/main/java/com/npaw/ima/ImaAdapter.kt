// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.ima

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.npaw.analytics.video.ads.AdAdapter

/** Ad adapter fed with IMA events (or, for server-side ads, with the fire* calls of the app). */
class ImaAdapter(override val insertionType: InsertionType) : AdAdapter<Any?>(null) {

    fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, AdEvent.AdEventType.AD_BREAK_STARTED -> fireAdBreakStart()
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.AD_BREAK_ENDED,
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> fireAdBreakStop()
            AdEvent.AdEventType.STARTED -> fireStart()
            AdEvent.AdEventType.FIRST_QUARTILE -> fireQuartile(1)
            AdEvent.AdEventType.MIDPOINT -> fireQuartile(2)
            AdEvent.AdEventType.THIRD_QUARTILE -> fireQuartile(3)
            AdEvent.AdEventType.COMPLETED -> fireStop()
            AdEvent.AdEventType.SKIPPED -> fireSkip()
            AdEvent.AdEventType.PAUSED -> firePause()
            AdEvent.AdEventType.RESUMED -> fireResume()
            AdEvent.AdEventType.CLICKED -> fireClick()
            else -> Unit
        }
    }

    fun onAdError(adErrorEvent: AdErrorEvent) {
        val error = adErrorEvent.error
        fireError(error.errorCode.toString(), error.message)
    }

    /** Ends any open ad view and break. */
    fun dispose() {
        fireStop()
        fireAdBreakStop()
        unregisterListeners()
    }
}
