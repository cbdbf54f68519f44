/*
 * Fans tracking calls out to several analytics back ends. Every track method except
 * trackUtmParameters first passes its event to trackEvent. Only while OneTrust consent is granted
 * and the event has a name, trackEvent numbers the event from a shared counter and logs the same
 * bundle to the core logger and Firebase. The typed methods then add calls to Sifo, Snowplow or
 * Adobe, and this class does not check consent before those calls. Adobe is optional: each call to
 * it is skipped when the provider holds null. User ids and settings properties go to the logger
 * and Firebase, and the user id also goes to crash reporting and Snowplow.
 */
package se.tv4.tv4play.services.tracking

import com.google.firebase.analytics.FirebaseAnalytics
import java.util.concurrent.atomic.AtomicInteger
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.events.EndScreenDismissedEvent
import se.tv4.tv4play.services.tracking.events.PlayerRemoteControlEvent
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.tracking.events.AnyEvent
import se.tv4.tv4play.services.tracking.events.AppEvent
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.events.ProfileType
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SettingsProperty
import se.tv4.tv4play.services.tracking.events.StreamEvent
import se.tv4.tv4play.services.tracking.events.UserId
import se.tv4.tv4play.services.tracking.events.UtmParameters
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClient
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTracker
import se.tv4.tv4play.services.tracking.util.putIntegerAsLong

class TrackingManager internal constructor(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val sifoTracker: SifoTrackerClient,
    private val snowplowTracker: SnowplowTracker,
    private val crashAnalytics: CrashAnalytics,
    private val coreTrackingLogger: CoreTrackingLogger,
    private val oneTrustConsentManager: OneTrustConsentManager,
    adobeAnalyticsProvider: AdobeAnalyticsProvider
) {
    /**
     * Shared sequence number stamped into each sent event under key "i". It starts at 1 and
     * advances only for events that pass the consent and name checks, so with consent granted the
     * first three named events carry 1, 2 and 3.
     */
    private val eventCounter = AtomicInteger(1)
    /**
     * Read once at construction; when it is null, every Adobe call below is skipped through the
     * safe calls.
     */
    private val adobeAnalytics = adobeAnalyticsProvider.adobeAnalytics

    /**
     * Mirrors the current consent decision into Firebase collection. Call it whenever consent
     * changes, because trackEvent checks consent per event and never touches this flag.
     */
    fun updateAnalyticsConsent() {
        if (oneTrustConsentManager.isConsentGranted()) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
        }
    }

    /**
     * Common path for every typed tracker. It drops the event silently when consent is not
     * granted; otherwise it converts the event to a bundle, adds the index and logs that same
     * bundle to both sinks.
     */
    fun trackEvent(event: AnyEvent) {
        if (oneTrustConsentManager.isConsentGranted()) {
            // An event without a name (e.g. a password reset) is not sent.
            val eventName = event.eventName() ?: return
            // Taken only after the name check, so skipped events leave no gap in the index.
            val eventIndex = eventCounter.getAndIncrement()
            val bundle = event.toBundle()
            bundle.putIntegerAsLong("i", eventIndex)
            coreTrackingLogger.logEvent(eventName, bundle)
            firebaseAnalytics.logEvent(eventName, bundle)
        }
    }

    /**
     * Logs through trackEvent first, then mirrors login and logout to Adobe; other account events
     * go only through trackEvent.
     */
    fun trackAccountEvent(accountEvent: AccountEvent) {
        trackEvent(accountEvent)

        when (accountEvent) {
            is AccountEvent.LoginSuccessEvent -> {
                adobeAnalytics?.trackSignIn()
            }

            is AccountEvent.LogoutEvent -> {
                adobeAnalytics?.trackSignOut()
            }

            else -> {}
        }
    }

    fun trackAppEvent(appEvent: AppEvent) {
        trackEvent(appEvent)

        // Only campaign events store UTM values in Adobe, which attaches them to its next sent
        // event.
        if (appEvent is AppEvent.AppCampaignEvent) {
            adobeAnalytics?.trackUtmParameters(appEvent.utmParameters)
        }
    }

    /**
     * Campaign parameters without a campaign are not an event of their own; Adobe sends them
     * with its next event.
     */
    fun trackUtmParameters(utmParameters: UtmParameters) {
        adobeAnalytics?.trackUtmParameters(utmParameters)
    }

    /** A TV device was signed in with an activation code. */
    fun trackLogin() {
        trackAccountEvent(AccountEvent.LoginSuccessEvent(method = AccountEvent.LoginMethod.ACTIVATION_CODE))
    }

    /**
     * Each impression goes through trackEvent separately and takes its own index; an empty list
     * sends nothing.
     */
    fun trackImpressionEvents(impressionEvents: List<ImpressionEvent>) {
        impressionEvents.forEach { trackEvent(it) }
    }

    fun trackEndScreenDismissed(playerSessionId: String?, contentMediaId: String?, recommendedMediaId: String?) {
        trackEvent(EndScreenDismissedEvent(playerSessionId, contentMediaId, recommendedMediaId))
    }

    fun trackPlayerRemoteControl(playerSessionId: String, playbackQuality: String?, keyCode: Int, keyState: Int) {
        trackEvent(PlayerRemoteControlEvent(playerSessionId, playbackQuality, keyCode, keyState))
    }

    /**
     * Overlay pages reach Adobe as page views whenever Adobe is present, but they skip Sifo,
     * unlike trackPageEvent.
     */
    fun trackOverlayPageEvent(overlayPageEvent: PageEvent.OverlayPageEvent) {
        trackEvent(overlayPageEvent)
        adobeAnalytics?.trackPageView(overlayPageEvent.pageName)
    }

    fun trackPageEvent(pageEvent: PageEvent) {
        trackEvent(pageEvent)

        // Asset page views with a media id send a Sifo tag, and plain page views send a Sifo
        // category. Both also report an Adobe page view; any other page event reaches only
        // trackEvent.
        if (pageEvent is PageEvent.PageViewWithAssetEvent && pageEvent.contentMediaId != null) {
            sifoTracker.sendTag(pageEvent.pageName, pageEvent.contentMediaId)
            adobeAnalytics?.trackPageView(pageEvent.pageName)
        } else if (pageEvent is PageEvent.PageViewEvent) {
            sifoTracker.trackCategory(pageEvent.pageName)
            adobeAnalytics?.trackPageView(pageEvent.pageName)
        }
    }

    fun trackSearchEvent(searchEvent: SearchEvent) {
        trackEvent(searchEvent)

        // Search results go to Adobe, while the click and abandonment events go to Snowplow with a
        // fresh bundle built from the same event.
        when (searchEvent) {
            is SearchEvent.SearchResult -> {
                adobeAnalytics?.trackInternalSearch(
                    resultCount = searchEvent.resultCount,
                    searchTerm = searchEvent.searchedTerm
                )
            }

            is SearchEvent.SearchListClick -> {
                snowplowTracker.trackSearchListResultClick(data = searchEvent.toBundle())
            }

            is SearchEvent.SearchNoInputClick -> {
                snowplowTracker.trackSearchNoInputClick(data = searchEvent.toBundle())
            }

            is SearchEvent.SearchAbandonment -> {
                snowplowTracker.trackSearchAbandonment(data = searchEvent.toBundle())
            }
        }
    }

    fun trackStreamEvent(streamEvent: StreamEvent) {
        trackEvent(streamEvent)

        when (streamEvent) {
            is StreamEvent.StreamStartEvent -> {
                val trackingData = streamEvent.trackingData
                // The path is split on '/' into Sifo categories, so "a/b" gives [a, b] and an
                // empty path gives a single empty string.
                val pageCategories = trackingData.path.split('/')
                sifoTracker.trackPage(
                    contentId = trackingData.pageName,
                    pageCategories = pageCategories,
                    assetId = trackingData.category
                )
            }

            else -> {}
        }
    }

    /**
     * Sends the raw id value to the logger, Firebase, crash reporting and Snowplow. Adobe instead
     * reads the user id from the user store on each event.
     */
    fun setUserId(userId: UserId) {
        coreTrackingLogger.logSettings("user_id", userId.value)
        firebaseAnalytics.setUserId(userId.value)
        crashAnalytics.setUserId(userId.value)
        snowplowTracker.setUserId(userId.value)
    }

    /**
     * Stored as two separate settings properties, profile id first and then profile type.
     */
    fun setUserProfile(profileId: String, profileType: ProfileType) {
        setSettingsProperty(SettingsProperty.UserProfileId(profileId))
        setSettingsProperty(SettingsProperty.UserProfileType(profileType))
    }

    /**
     * Settings go to the logger and to Firebase user properties without a consent check.
     */
    fun setSettingsProperty(property: SettingsProperty) {
        coreTrackingLogger.logSettings(property.key, property.value)
        firebaseAnalytics.setUserProperty(property.key, property.value)
    }
}
