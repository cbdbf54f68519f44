/*
 * Sends play events to Firebase Analytics only while a logged-in user is set, as
 * "authenticated_play" with the video id and title. setUser toggles the flag that gates every
 * event, and events that arrive while the flag is false are dropped, not queued.
 * updateConsentStatus switches Firebase collection on or off from the consent map. The caller owns
 * the returned Subscription.
 */
package fi.welnevik.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import fi.welnevik.Application
import fi.welnevik.ConsentType
import fi.welnevik.domain.User
import fi.welnevik.domain.UserSubProfile
import common.ConsentManager
import common.ErrorReporter
import events.PlayEvent
import rx.Observable
import rx.Subscription

class FirebaseAnalyticsManager : AnalyticsManager.AnalyticsReporter {

  companion object {
    private const val TAG = "FirebaseAnalytics"
    private const val EVENT_PLAY = "authenticated_play"

    private const val PARAM_ID = "video_id"
    private const val PARAM_TITLE = "title"
  }

  /**
   * This is false until setUser receives a logged-in user, and a null user sets it back to false.
   */
  private var authenticated: Boolean = false

  override fun listenForEvents(analyticsEvents: Observable<AnalyticsEvent<*>?>): Subscription {
    return analyticsEvents
      .onBackpressureBuffer()
      .subscribe({ event ->
        if (!authenticated) return@subscribe
        // Only TRACK_PLAY events are reported. A null event also fails this check and is dropped.
        if (event?.type != AnalyticsEvent.EventType.TRACK_PLAY) return@subscribe

        // An event whose value is not a PlayEvent is dropped.
        val playEvent = event.value as? PlayEvent? ?: return@subscribe
        val metadata = playEvent.metadata()
        val bundle = Bundle()
        (metadata[AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_ID] as? Long?)?.let {
          bundle.putString(PARAM_ID, it.toString())
        }

        (metadata[AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_TITLE] as? String?)?.let {
          bundle.putString(PARAM_TITLE, it)
        }

        // The event is still logged even when neither parameter was found and the bundle is empty.
        FirebaseAnalytics.getInstance(Application.getAppContext()).logEvent(EVENT_PLAY, bundle)
      }, { error ->
        Log.e(TAG, "Event error", error)
        // After onError the Rx subscription terminates, so no later events are reported through
        // it.
        ErrorReporter.logError(TAG, "Firebase event error")
        ErrorReporter.report(error)
      })
  }

  override fun setUser(user: User?) {
    authenticated = user?.isLoggedIn() == true
  }

  override fun updateConsentStatus(consentMap: MutableMap<ConsentType, Boolean>) {
    val isConsentGiven = ConsentManager.isConsentGiven(consentMap, ConsentType.FirebaseAnalytics)
    FirebaseAnalytics.getInstance(Application.getAppContext()).setAnalyticsCollectionEnabled(isConsentGiven)
  }

  /**
   * Sub-profile changes do not affect what is reported.
   */
  override fun setSubProfile(profile: UserSubProfile?) {

  }
}
