/*
 * Adapts the OneTrust headless SDK to OneTrustConsentManager. initialize starts the SDK, sets the
 * initialized flag when startSDK succeeds and reports the result to the stored callback.
 * showBanner and showPreferenceCenter throw until that flag is set, while shouldShowBanner logs a
 * warning and returns false instead. SDK UI events go to the nested OTEventMapper, which each
 * uninitialized initialize call registers with the SDK, and are turned into OneTrustEvent values
 * for whichever listener is currently set.
 */
package se.tv4.tv4play.services.consent.impl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import timber.log.Timber

class OneTrustConsentManagerImpl(context: Context) : OneTrustConsentManager {

    /**
     * Set to true only by the startSDK success callback and back to false by its failure callback.
     */
    private var initialized = false
    private val applicationId: String = "YOUR_ONETRUST_APP_ID"

    private val sdk = OTPublishersHeadlessSDK(context)
    /**
     * Holds the callback from the most recent initialize call until the SDK answers; if it is
     * cleared first, the answer goes unreported.
     */
    private var initResultCallback: OneTrustConsentManager.InitResultCallback? = null
    /**
     * One mapper serves the whole manager, so replacing its listener redirects events without
     * registering anything new with the SDK.
     */
    private val eventMapper = OTEventMapper()

    override fun isInitialized() = initialized

    /**
     * True only when the SDK reports status 1 for group "2"; any other status value gives false.
     */
    override fun isConsentGranted() = sdk.getConsentStatusForGroupId("2") == 1

    /**
     * Replaces any earlier listener, because the mapper keeps just one.
     */
    override fun setEventListener(listener: OneTrustConsentManager.EventListener) {
        eventMapper.listener = listener
    }

    override fun clearEventListener() {
        eventMapper.listener = null
    }

    override fun initialize(callback: OneTrustConsentManager.InitResultCallback) {
        // Stored before startSDK is called because the async callbacks read this field. If
        // initialize runs twice before an answer arrives, only the second callback hears the first
        // answer.
        initResultCallback = callback

        if (!initialized) {
            // Passing null leaves the optional SDK parameters unset.
            sdk.startSDK(
                "cdn.cookielaw.org",
                applicationId,
                "FI",
                null,
                object : OTCallback {
                    override fun onSuccess(response: OTResponse) {
                        // The flag is set before notifying, so a callback may call showBanner
                        // right away.
                        initialized = true
                        initResultCallback?.onResult(true)
                        initResultCallback = null
                    }

                    override fun onFailure(response: OTResponse) {
                        // Failure leaves the manager uninitialized, so a later initialize call
                        // starts the SDK again.
                        initialized = false
                        initResultCallback?.onResult(false)
                        // Cleared after reporting so a later SDK answer cannot notify the same
                        // callback twice.
                        initResultCallback = null
                    }
                }
            )
            // Registered as soon as startSDK returns, without waiting for its result.
            sdk.addEventListener(eventMapper)
        } else {
            // When already initialized, success is reported synchronously on the caller's thread
            // and the SDK is not started again.
            callback.onResult(true)
            initResultCallback = null
        }
    }

    override fun clearInitResultCallback() {
        initResultCallback = null
    }

    override fun showBanner(activity: FragmentActivity) {
        // Fails fast rather than asking the SDK to show UI before startSDK has succeeded.
        if (!initialized) {
            throw IllegalStateException("OTC sdk not initialized")
        }
        sdk.showBannerUI(activity)
    }

    override fun showPreferenceCenter(activity: FragmentActivity) {
        if (!initialized) {
            throw IllegalStateException("OTC sdk not initialized")
        }
        sdk.showPreferenceCenterUI(activity)
    }

    override fun shouldShowBanner(): Boolean {
        // Before initialization, this reports false and logs, rather than throwing like the show
        // methods.
        return if (initialized) {
            sdk.shouldShowBanner()
        } else {
            Timber.w(
                Exception("OTC sdk not initialized"),
                "Could not read shouldShowBanner"
            )
            false
        }
    }

    override fun dismissUi(activity: FragmentActivity) {
        // Unlike the show methods, this is not guarded by the initialized flag.
        sdk.dismissUI(activity)
    }

    /**
     * Each override forwards one SDK callback as the OneTrustEventType of matching name and drops
     * the callback's arguments. While listener is null, events are silently discarded.
     */
    class OTEventMapper : OTEventListener() {

        /**
         * Read on every SDK callback, so setting or clearing it takes effect for the next event.
         */
        var listener: OneTrustConsentManager.EventListener? = null

        /**
         * interactionType is not passed on.
         */
        override fun allSDKViewsDismissed(interactionType: String?) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_ALL_SDK_VIEWS_DISMISSED
                )
            )
        }

        override fun onBannerClickedAcceptAll() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_BANNER_CLICKED_ACCEPT_ALL
                )
            )
        }

        override fun onBannerClickedRejectAll() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_BANNER_CLICKED_REJECT_ALL
                )
            )
        }

        override fun onHideBanner() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_HIDE_BANNER
                )
            )
        }

        override fun onHidePreferenceCenter() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_HIDE_PREFERENCE_CENTER
                )
            )
        }

        override fun onHideVendorList() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_HIDE_VENDOR_LIST
                )
            )
        }

        override fun onPreferenceCenterAcceptAll() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_ACCEPT_ALL
                )
            )
        }

        override fun onPreferenceCenterConfirmChoices() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_CONFIRM_CHOICES
                )
            )
        }

        /**
         * purposeId and status are dropped, so a listener learns only that some purpose consent
         * changed.
         */
        override fun onPreferenceCenterPurposeConsentChanged(purposeId: String?, status: Int) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_PURPOSE_CONSENT_CHANGED
                )
            )
        }

        /**
         * As with consent changes, the purpose id and status are not forwarded.
         */
        override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, status: Int) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_PURPOSE_LEGITIMATE_INTEREST_CHANGED
                )
            )
        }

        override fun onPreferenceCenterRejectAll() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_PREFERENCE_CENTER_REJECT_ALL
                )
            )
        }

        /**
         * The display reason is ignored; every banner display maps to the same event.
         */
        override fun onShowBanner(reason: OTUIDisplayReason?) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_SHOW_BANNER
                )
            )
        }

        /**
         * The display reason is ignored here as well.
         */
        override fun onShowPreferenceCenter(reason: OTUIDisplayReason?) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_SHOW_PREFERENCE_CENTER
                )
            )
        }

        override fun onShowVendorList() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_SHOW_VENDOR_LIST
                )
            )
        }

        override fun onVendorConfirmChoices() {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_VENDOR_CONFIRM_CHOICES
                )
            )
        }

        /**
         * vendorId and status are dropped, so a listener cannot tell which vendor changed or to
         * what.
         */
        override fun onVendorListVendorConsentChanged(vendorId: String?, status: Int) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_VENDOR_LIST_VENDOR_CONSENT_CHANGED
                )
            )
        }

        /**
         * The vendor id and status are not forwarded here either.
         */
        override fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, status: Int) {
            listener?.onEvent(
                OneTrustConsentManager.OneTrustEvent(
                    OneTrustConsentManager.OneTrustEventType.ON_VENDOR_LIST_VENDOR_LEGITIMATE_INTEREST_CHANGED
                )
            )
        }
    }
}
