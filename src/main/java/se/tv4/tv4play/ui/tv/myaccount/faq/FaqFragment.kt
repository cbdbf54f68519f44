/*
 * Shows the FAQ panel of the TV my-account screen, plus a dialog fragment that displays one
 * question and answer passed as arguments. The panel inflates its binding in onCreateView and
 * drops it in onDestroyView, so binding!! is valid only between those calls. It logs a page view
 * on each resume and toggles selection on each FAQ item when clicked. It also reports focus
 * searches from its root to the parent as a fragment result carrying the direction.
 */
package se.tv4.tv4play.ui.tv.myaccount.faq

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.inject
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4playtab.databinding.FragmentFaqBinding
import se.tv4.tv4playtab.databinding.FragmentFaqDialogBinding
import timber.log.Timber

class FaqFragment : Fragment(), FocusableFragment {
    /**
     * Non-null only while the view exists; requestFocus and onViewCreated would throw if called
     * outside that window.
     */
    private var binding: FragmentFaqBinding? = null
    private val trackingManager: TrackingManager by inject()

    companion object {
        // Parcelable so the event can travel inside the result Bundle under
        // BUNDLE_KEY_FAQ_FRAGMENT.
        sealed class FaqFragmentEvent {
            @Parcelize
            data class ExitFaqFragmentEvent(val direction: FocusSearchDirection) : Parcelable, FaqFragmentEvent()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentFaqBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Tracked in onResume, so every return to this fragment counts as another page view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/my-account/faq"))
    }

    override fun requestFocus() {
        binding!!.root.requestFocus()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        with(binding!!) {
            publisherButton.setVisible(false)
            // Only direct children of faqList get the listener; each click flips that child's
            // selected state.
            faqList.children.forEach {
                it.setOnClickListener {
                    it.isSelected = !it.isSelected
                }
            }
            // Any focus search passing through the root posts an exit event with its direction,
            // whatever that direction is. Returning null lets BrowseFrameLayout's normal focus
            // search carry on.
            this.root.setOnFocusSearchListener { _, direction ->
                Timber.d("FaqTVFragment - focus search: ${FocusSearchDirection.fromFocusSearchCode(direction)}")
                setFragmentResult(
                    "REQUEST_KEY_FAQ_FRAGMENT",
                    bundleOf(
                        "BUNDLE_KEY_FAQ_FRAGMENT" to
                            FaqFragmentEvent.ExitFaqFragmentEvent(
                                FocusSearchDirection.fromFocusSearchCode(direction),
                            ),
                    ),
                )
                null
            }
        }
    }

    class FaqResponseDialogFragment : DialogFragment() {
        private var dialogBinding: FragmentFaqDialogBinding? = null

        companion object {
            const val ARG_DIALOG_QUESTION = "ARG_DIALOG_QUESTION"
            const val ARG_DIALOG_ANSWER = "ARG_DIALOG_ANSWER"
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            // Same lifetime rule as the panel binding; here the later callbacks use safe calls
            // instead of !!.
            dialogBinding = FragmentFaqDialogBinding.inflate(inflater, container, false)

            return dialogBinding!!.root
        }

        override fun onResume() {
            super.onResume()
            // Puts focus on the close button once the dialog is resumed, so remote keys reach it
            // first.
            dialogBinding?.button?.requestFocus()
        }

        override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?,
        ) {
            dialogBinding?.let {
                // A missing argument leaves the title or message as null text, which shows as
                // empty.
                it.title.text = arguments?.getString(ARG_DIALOG_QUESTION)
                it.message.text = arguments?.getString(ARG_DIALOG_ANSWER)
                // The only button simply dismisses the dialog.
                it.button.setOnClickListener { dismiss() }
            }
        }
    }
}
