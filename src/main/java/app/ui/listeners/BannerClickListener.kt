/*
 * Maps taps on consent banner buttons to banner actions, with each listener fixed to one action
 * code. Allow all and reject all save consent, dispatch a consent event through the event bus and
 * then close the banner with the same label. The remaining codes open the preference center or the
 * vendor list, or accept consent with a close or continue label. Any unlisted code falls through
 * to continue without accepting.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.consent.banner.BannerDialogFragment
import app.consent.bus.ConsentEventBus
import app.consent.events.ConsentEvent

/**
 * Every case reads state and calls methods on the banner, so it must still be attached when a
 * click arrives.
 */
class BannerClickListener(private val banner: BannerDialogFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                banner.viewModel.run {
                    // Consent is saved before the event is dispatched and the banner dismissed, so
                    // listeners see the stored choice.
                    saveConsent("Banner - Allow All")
                }
                var objConsent = ConsentEvent(3)
                ConsentEventBus.dispatch(objConsent, banner.eventListener)
                banner.sendEventAndDismiss("Banner - Allow All")
            }
            4 -> {
                banner.viewModel.run {
                    saveConsent("Banner - Reject All")
                }
                var objConsent = ConsentEvent(4)
                ConsentEventBus.dispatch(objConsent, banner.eventListener)
                banner.sendEventAndDismiss("Banner - Reject All")
            }
            // Codes 5 and 6 share one branch, accepting consent under the close label.
            5, 6 -> banner.acceptConsent(
                "Banner - Close",
                true
            )
            // Codes 1 and 2 both open the preference center.
            1 -> banner.showPreferenceCenter()

            // Opens the vendor list only when it is not already added and the banner still has an
            // activity, whose fragment manager hosts the list.
            3 -> if (!banner.vendorsListFragment.isAdded && banner.activity != null) {
                val data: Bundle = bundleOf("IS_FILTERED_VENDOR_LIST" to false)
                // Passes the unfiltered-list flag through w0 before showing the list.
                banner.vendorsListFragment.w0(data)
                banner.vendorsListFragment.show(banner.requireActivity().supportFragmentManager, "OT_VENDOR_LIST")
                var objConsent = ConsentEvent(12)
                ConsentEventBus.dispatch(objConsent, banner.eventListener)
            }
            2 -> {
                banner.showPreferenceCenter()
            }
            else -> banner.acceptConsent(
                "Banner - Continue Without Accepting",
                true
            )
        }
    }
}
