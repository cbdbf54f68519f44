/*
 * Turns consent manager setup results and UI events into one LiveData result that the hosting
 * activity observes. The event listener and setup callback are created once, hold this view model,
 * and write mutableResult and call trackingManager directly. Events that record a consent choice
 * refresh analytics consent before reporting FINISHED, and a failed setup reports CANCELED. The
 * activity sets hostActivity and launchMode before calling showConsentUi or starting setup, and
 * the listener reads launchMode to decide whether hiding the preference centre ends the flow.
 */
package se.tv4.tv4play.ui.common.consent

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEvent
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_ALL_SDK_VIEWS_DISMISSED
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_BANNER_CLICKED_ACCEPT_ALL
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_BANNER_CLICKED_REJECT_ALL
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_HIDE_PREFERENCE_CENTER
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_ACCEPT_ALL
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_CONFIRM_CHOICES
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_REJECT_ALL
import se.tv4.tv4play.services.consent.OneTrustConsentManager.OneTrustEventType.ON_VENDOR_CONFIRM_CHOICES
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.ui.common.consent.OneTrustConsentLaunchMode.BANNER
import se.tv4.tv4play.ui.common.consent.OneTrustConsentLaunchMode.PREFERENCE_CENTER
import timber.log.Timber

class OneTrustConsentViewModel(
    val otcManager: OneTrustConsentManager,
    private val trackingManager: TrackingManager
) : ViewModel() {

    /**
     * Holds an activity reference, so the activity sets it in onCreate and nulls it on a finishing
     * pause.
     */
    var hostActivity: FragmentActivity? = null
    var launchMode: OneTrustConsentLaunchMode? = null

    /**
     * Kept as a single instance so the same listener is registered on both the direct path and the
     * setup callback path.
     */
    val otcEventListener = OtcEventListener(this)

    val otcSetupCallback = OtcSetupCallback(this)

    private val mutableResult = MutableLiveData<OneTrustConsentResult>()

    val result: LiveData<OneTrustConsentResult> = mutableResult

    fun showConsentUi() {
        // Does nothing unless both launchMode and hostActivity are set: BANNER opens the banner,
        // PREFERENCE_CENTER the preference centre.
        launchMode?.let { launchMode ->
            hostActivity?.let { hostActivity ->
                when (launchMode) {
                    BANNER -> otcManager.showBanner(hostActivity)
                    PREFERENCE_CENTER -> otcManager.showPreferenceCenter(hostActivity)
                }
            }
        }
    }

    fun resetOneTrustManager() {
        // The listener and setup callback are cleared first, so no late event or setup result can
        // write a result after the activity has gone. dismissUi is only attempted on an
        // initialized manager and while hostActivity is still set.
        otcManager.clearEventListener()
        otcManager.clearInitResultCallback()
        if (otcManager.isInitialized()) {
            hostActivity?.let { otcManager.dismissUi(it) }
        }
    }

    class OtcEventListener(
        private val viewModel: OneTrustConsentViewModel
    ) : OneTrustConsentManager.EventListener {

        override fun onEvent(event: OneTrustEvent) {
            Timber.d("OTC event ${event.type}")

            when(event.type) {
                // Banner accept or reject, preference centre accept, reject or confirm all refresh
                // analytics consent, then finish.
                ON_BANNER_CLICKED_ACCEPT_ALL,
                ON_BANNER_CLICKED_REJECT_ALL -> {
                    viewModel.trackingManager.updateAnalyticsConsent()
                    viewModel.mutableResult.value = OneTrustConsentResult.FINISHED
                }
                ON_PREFERENCE_CENTER_ACCEPT_ALL,
                ON_PREFERENCE_CENTER_REJECT_ALL -> {
                    viewModel.trackingManager.updateAnalyticsConsent()
                    viewModel.mutableResult.value = OneTrustConsentResult.FINISHED
                }
                // These finish without touching analytics consent.
                ON_VENDOR_CONFIRM_CHOICES,
                ON_ALL_SDK_VIEWS_DISMISSED -> {
                    viewModel.mutableResult.value = OneTrustConsentResult.FINISHED
                }
                ON_PREFERENCE_CENTER_CONFIRM_CHOICES -> {
                    viewModel.trackingManager.updateAnalyticsConsent()
                    viewModel.mutableResult.value = OneTrustConsentResult.FINISHED
                }
                ON_HIDE_PREFERENCE_CENTER -> {
                    // In BANNER mode, hiding the preference centre does not end the flow, so the
                    // activity stays open.
                    if (viewModel.launchMode == PREFERENCE_CENTER) {
                        viewModel.mutableResult.value = OneTrustConsentResult.FINISHED
                    }
                }
                else -> {
                    Timber.d("OTC event ignored ${event.type}")
                }
            }
        }
    }

    class OtcSetupCallback(
        private val viewModel: OneTrustConsentViewModel
    ) : OneTrustConsentManager.InitResultCallback {

        override fun onResult(success: Boolean) {
            // On success the listener is registered before the UI is shown, so the first event is
            // caught. On failure the error is logged and CANCELED closes the activity without
            // showing any UI.
            if (success) {
                viewModel.otcManager.setEventListener(viewModel.otcEventListener)
                viewModel.showConsentUi()
            } else {
                Timber.e(Exception("Failed to load consent manager"), "OTC error")
                viewModel.mutableResult.value = OneTrustConsentResult.CANCELED
            }
        }
    }
}
