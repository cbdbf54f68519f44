/*
 * Defines a wrapper around a consent SDK. Callers start it with initialize and learn the outcome
 * through an InitResultCallback. They then query consent or banner state and open or dismiss the
 * consent UI on a FragmentActivity, while UI events arrive as OneTrustEvent values through a
 * single EventListener.
 */
package se.tv4.tv4play.services.consent

import androidx.fragment.app.FragmentActivity

interface OneTrustConsentManager {

    /**
     * Carries only the event kind; no purpose id, vendor id or status value travels with it.
     */
    data class OneTrustEvent(val type: OneTrustEventType)

    enum class OneTrustEventType {
        ON_SHOW_BANNER,
        ON_HIDE_BANNER,
        ON_BANNER_CLICKED_ACCEPT_ALL,
        ON_BANNER_CLICKED_REJECT_ALL,
        ON_SHOW_PREFERENCE_CENTER,
        ON_HIDE_PREFERENCE_CENTER,
        ON_PREFERENCE_CENTER_ACCEPT_ALL,
        ON_PREFERENCE_CENTER_REJECT_ALL,
        ON_PREFERENCE_CENTER_CONFIRM_CHOICES,
        ON_SHOW_VENDOR_LIST,
        ON_HIDE_VENDOR_LIST,
        ON_VENDOR_CONFIRM_CHOICES,
        ON_ALL_SDK_VIEWS_DISMISSED,
        ON_VENDOR_LIST_VENDOR_CONSENT_CHANGED,
        ON_VENDOR_LIST_VENDOR_LEGITIMATE_INTEREST_CHANGED,
        ON_PREFERENCE_CENTER_PURPOSE_CONSENT_CHANGED,
        ON_PREFERENCE_CENTER_PURPOSE_LEGITIMATE_INTEREST_CHANGED
    }

    fun interface EventListener {
        fun onEvent(event: OneTrustEvent)
    }

    fun interface InitResultCallback {
        fun onResult(success: Boolean)
    }

    fun isInitialized(): Boolean

    fun isConsentGranted(): Boolean

    fun setEventListener(listener: EventListener)

    fun clearEventListener()

    fun shouldShowBanner(): Boolean

    /**
     * The outcome is reported later through the callback; clearInitResultCallback drops a pending
     * callback so it is never called.
     */
    fun initialize(callback: InitResultCallback)

    fun clearInitResultCallback()

    fun showBanner(activity: FragmentActivity)

    fun showPreferenceCenter(activity: FragmentActivity)

    fun dismissUi(activity: FragmentActivity)
}
