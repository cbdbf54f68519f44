/*
 * Builds the TV account terms screen: it fills three sections with titles, link labels built from
 * configured URLs and a consent button. It tracks a page view on every resume. When focus moves up
 * or down off the consent button, it tells the parent fragment manager by sending a parcelable
 * fragment result. The binding exists only between onCreateView and onDestroyView, and every view
 * access goes through it.
 */
package se.tv4.tv4play.ui.tv.myaccount.terms

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.widget.BrowseFrameLayout
import fi.welnevik.R
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.widgets.textview.SpanDef
import se.tv4.tv4play.ui.common.widgets.textview.applySpans
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4playtab.databinding.FragmentTermsBinding

@OptIn(KoinInternalApi::class)
class TermsFragment : Fragment(), FocusableFragment {

    /**
     * Both dependencies are fetched lazily from the fragment's Koin scope on first use, which
     * happens in onViewCreated or onResume.
     */
    private val trackingManager by lazy { getKoinScope().get<TrackingManager>() }
    private val urlConfig by lazy { getKoinScope().get<UrlConfig>() }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no reference to
     * destroyed views and later calls see null.
     */
    private var binding: FragmentTermsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentTermsBinding: FragmentTermsBinding
        // Inflated with attachToParent false, because the fragment manager adds the returned root
        // to the container itself.
        FragmentTermsBinding.inflate(inflater, container, false).also {
            binding = it
            fragmentTermsBinding = it
        }
        return fragmentTermsBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen records another page view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(pageName = "/my-account/user-terms"))
    }

    override fun requestFocus() {
        // Does nothing once the view is destroyed, because binding is then null.
        binding?.otcConsent?.button?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let {
            with(it.userTermsAndPrivacyPolicy) {
                title.text = resources.getText(R.string.my_account__terms)
                label.applySpans(
                    R.string.settings__user_terms_and_privacy_policy_title__annotation_link,
                    SpanDef(
                        "user_terms_url",
                        urlConfig.userTermsUrl().removePrefix("https://"),
                        R.color.red_light,
                        1
                    ),
                    SpanDef(
                        "privacy_policy_url",
                        urlConfig.personalDataPolicyUrl().removePrefix("https://"),
                        R.color.red_light,
                        1
                    )
                )
            }

            with(it.personalData) {
                title.text = resources.getText(R.string.my_account__user_data_usage_title)
                label.applySpans(
                    R.string.settings__personal_data__annotated_link,
                    SpanDef(
                        "personal_data_url",
                        urlConfig.userDataUrl().removePrefix("https://"),
                        R.color.red_light,
                        1
                    )
                )
            }

            with(it.otcConsent) {
                title.text = resources.getText(R.string.my_account__data_privacy_title)
                val buttonText = resources.getText(R.string.my_account__data_privacy_adjust)
                button.apply {
                    text = buttonText
                    setOnClickListener(VotingActionClickListener(this@TermsFragment, 17))
                }
            }

            // Moving focus up or down off the consent button hands focus back to the host.
            val listener = BrowseFrameLayout.OnFocusSearchListener { focused, direction ->
                if (focused == binding?.otcConsent?.button) {
                    // Only up and down map to a direction. Left, right and any other direction
                    // give null, so no event is built and no result is sent.
                    when (direction) {
                        View.FOCUS_UP -> {
                            FocusSearchDirection.UP
                        }
                        View.FOCUS_DOWN -> {
                            FocusSearchDirection.DOWN
                        }
                        else -> {
                            null
                        }
                    }?.let(TermsFragmentEvent::ExitTermsFragmentEvent)?.let { event ->
                        parentFragmentManager.setFragmentResult(
                            TermsFragmentEvent::class.java.name,
                            Bundle().apply { putParcelable(TermsFragmentEvent::class.java.name, event) }
                        )
                    }
                }
                // Always returns null, so the layout's normal focus search still runs and the
                // listener only sends notifications.
                null
            }

            it.rootLayout.onFocusSearchListener = listener
        }
    }

    companion object {
        /**
         * The class name of this sealed type is used as both the fragment result key and the
         * bundle key, so receivers must look it up by TermsFragmentEvent::class.java.name.
         */
        sealed class TermsFragmentEvent {

            /**
             * Parcelize generates the Parcelable code, which lets the event go into the result
             * Bundle through putParcelable.
             */
            @Parcelize
            data class ExitTermsFragmentEvent(val direction: FocusSearchDirection) : TermsFragmentEvent(), Parcelable
        }
    }
}
