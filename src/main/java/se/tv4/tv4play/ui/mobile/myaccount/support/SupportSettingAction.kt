/*
 * Turns a tap on a support list item into navigation. invoke matches the id against the
 * SupportFragment companion ids and opens one of three targets: a web page from the fragment's
 * urlConfig, the consent screen in preference centre mode, or the open-source licences screen.
 * Only the FAQ branch also tracks a page view.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support

import android.content.Context
import android.content.Intent
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import fi.welnevik.R
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.consent.OneTrustConsentLaunchMode
import se.tv4.tv4play.ui.mobile.web.WebViewActivity

internal class SupportSettingAction(
    private val fragment: SupportFragment,
    private val actionId: Int
) : () -> Unit {
    override fun invoke() {
        // The branches that call requireContext throw if the fragment is no longer attached, while
        // the else branch uses the nullable context and does nothing instead.
        when (actionId) {
            SupportFragment.SETTING_ID_FAQ -> {
                fragment.trackingManager.trackPageEvent(PageEvent.PageViewEvent("/info/faq"))
                WebViewActivity.start(fragment.requireContext(), fragment.urlConfig.faqUrl())
            }

            SupportFragment.SETTING_ID_USER_TERMS -> {
                WebViewActivity.start(fragment.requireContext(), fragment.urlConfig.userTermsUrl())
            }

            SupportFragment.SETTING_ID_PERSONAL_DATA_POLICY -> {
                WebViewActivity.start(fragment.requireContext(), fragment.urlConfig.personalDataPolicyUrl())
            }

            SupportFragment.SETTING_ID_USER_DATA -> {
                WebViewActivity.start(fragment.requireContext(), fragment.urlConfig.userDataUrl())
            }

            SupportFragment.SETTING_ID_DATA_AND_CONSENT -> {
                fragment.startActivity(
                    OneTrustConsentActivity.createIntent(
                        fragment.requireContext(),
                        launchMode = OneTrustConsentLaunchMode.PREFERENCE_CENTER
                    )
                )
            }

            else -> {
                // Reached by SETTING_ID_ABOUT and by any id not listed above.
                fragment.context?.navigateToLicences()
            }
        }
    }

    private fun Context.navigateToLicences() {
        // The title is set before the activity starts so that the licences screen shows it when it
        // opens.
        OssLicensesMenuActivity.setActivityTitle(fragment.getString(R.string.general__licenses))
        startActivity(Intent(this, OssLicensesMenuActivity::class.java))
    }
}
