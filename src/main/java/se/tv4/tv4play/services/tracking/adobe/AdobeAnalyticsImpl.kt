/*
 * Builds XDM payloads for Adobe Edge and sends them. Every event shares a common block from
 * buildPayload holding app info, the user id, pending campaign values and the consent string read
 * from the context, and removeNullValues prunes its empty parts. Campaign values are state:
 * trackUtmParameters only stores them, and the next sendExperienceEvent clears them, so they ride
 * on exactly one event.
 */
package se.tv4.tv4play.services.tracking.adobe

import android.content.Context
import com.adobe.marketing.mobile.Edge
import com.adobe.marketing.mobile.ExperienceEvent
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.gdpr.getTcString
import se.tv4.tv4play.services.tracking.events.UtmParameters
import timber.log.Timber

@Suppress("TooManyFunctions")
class AdobeAnalyticsImpl(
    private val userStore: UserStore,
    isAndroidTv: Boolean,
    private val applicationContext: Context,
) : AdobeAnalytics {

    /**
     * Fixed at construction; appOS tells TV builds apart from phone builds.
     */
    private val appInfo: Map<String, String> = mapOf(
        "appVersion" to "8.9.0",
        "appOS" to if (isAndroidTv) "androidtv" else "android"
    )

    /**
     * Pending campaign values; null when none are pending or when every UTM field was null.
     */
    private var marketingInfo: LinkedHashMap<String, Any?>? = null

    override fun trackPageView(pageName: String) {
        val payload = mapOf(
            "eventType" to "web.webPageDetails.pageViews",
            "_mtv3" to buildPayload(),
            "web" to mapOf(
                "webPageDetails" to mapOf(
                    "name" to pageName,
                    "pageViews" to mapOf("value" to 1)
                )
            )
        )
        sendExperienceEvent(payload)
    }

    /**
     * Overwrites any values not yet sent. For example, setting only campaign and source gives a
     * map with those two keys, and all-null fields give null.
     */
    override fun trackUtmParameters(utmParameters: UtmParameters) {
        marketingInfo = removeNullValues(
            mapOf(
                "utm_campaign" to utmParameters.campaign,
                "utm_content" to utmParameters.content,
                "utm_id" to utmParameters.id,
                "utm_medium" to utmParameters.medium,
                "utm_source" to utmParameters.source,
                "utm_term" to utmParameters.term
            )
        )
    }

    override fun trackInternalSearch(resultCount: Int, searchTerm: String) {
        val payload = mapOf(
            "eventType" to "web.webinteraction.linkClicks",
            "_mtv3" to buildPayload(
                "search" to mapOf(
                    "internal_search_event" to 1,
                    "internal_search_results" to resultCount,
                    "internal_search_term" to searchTerm
                )
            ),
            "web" to createWebInteractionPayload("internal_search")
        )
        sendExperienceEvent(payload)
    }

    /**
     * Passes hasExperienceCloudId = false, so the sign-out event never carries the user id.
     */
    override fun trackSignOut() {
        val payload = mapOf(
            "eventType" to "web.webinteraction.linkClicks",
            "_mtv3" to buildPayload(
                "registrations" to mapOf(
                    "event" to 1,

                    "eventName" to "sign out"
                ),
                hasExperienceCloudId = false
            ),
            "web" to createWebInteractionPayload("sign out")
        )
        sendExperienceEvent(payload)
    }

    override fun trackSignIn() {
        val payload = mapOf(
            "eventType" to "web.webinteraction.linkClicks",
            "_mtv3" to buildPayload(
                "registrations" to mapOf(
                    "event" to 1,

                    "eventName" to "sign in"
                )
            ),
            "web" to createWebInteractionPayload("sign in")
        )
        sendExperienceEvent(payload)
    }

    private fun buildPayload(
        additionalElement: Pair<String, Any?>? = null,
        hasExperienceCloudId: Boolean = true
    ): LinkedHashMap<String, Any?>? {
        // Read on every event, so the current user is used; an empty id leaves the user id out.
        val userId = userStore.getUser().userId.id
        val defaultPairs = mutableMapOf<String, Any?>(
            "appInfo" to appInfo,
            "custom_identities" to removeNullValues(
                mapOf(
                    // The user id is only sent when it is set and the event may carry it
                    "user_id" to if (userId.isNotEmpty() && hasExperienceCloudId) {
                        userId
                    } else {
                        null
                    }
                )
            ),
            "marketingInfo" to marketingInfo,
            "platform_details" to removeNullValues(
                mapOf(
                    "consent_details" to getTcString(applicationContext)
                )
            )
        )

        // The extra element is added last and overwrites any default key with the same name.
        if (additionalElement != null) {
            defaultPairs[additionalElement.first] = additionalElement.second
        }

        // Never returns null here because appInfo is always present, but null sub-maps are
        // dropped, such as custom_identities when there is no id.
        return removeNullValues(defaultPairs)
    }

    /**
     * Edge.sendEvent is called without a response callback.
     */
    private fun sendExperienceEvent(payload: Map<String, Any?>) {
        ExperienceEvent.Builder()
            .setXdmSchema(payload)
            .build()
            .also { Edge.sendEvent(it, null) }
        Timber.d("Sent event to Adobe: $payload")
        // Campaign parameters are only attached to the next sent event
        marketingInfo = null
    }

    private fun createWebInteractionPayload(eventName: String) = mapOf<String, Any?>(
        "webInteraction" to mapOf(
            "linkClicks" to mapOf("value" to 1),
            "name" to eventName
        )
    )

    /**
     * Keeps insertion order and returns null instead of an empty map, so the caller's own pruning
     * drops the whole key.
     */
    private fun removeNullValues(map: Map<String, Any?>): LinkedHashMap<String, Any?>? {
        val resultMap = LinkedHashMap<String, Any?>()

        for ((key, value) in map) {
            if (value != null) {
                resultMap[key] = value
            }
        }

        return if (resultMap.isEmpty()) null else resultMap
    }
}
