/*
 * Shows a dialog whose title is built from a string passed to newInstance and whose only button
 * closes it. newInstance stores the string in the arguments, onViewCreated reads it to set the
 * title and click handler, and onStart moves focus to the button.
 */
package se.tv4.tv4play.ui.tv.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.FragmentTvUpsellDialogBinding

/**
 * Dialog showing an upsell title together with a single button.
 */
class UpsellDialogFragment : DialogFragment() {

    var binding: FragmentTvUpsellDialogBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTvUpsellDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onStart() {
        super.onStart()
        // Focus goes to the button each time the dialog starts, so a remote can press it without
        // first navigating.
        binding?.button?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.let {
            val title = arguments?.getString("ARG_DIALOG_TITLE")
            // For a title of "Sport" the text is the tier string, a space, then "Sport"; a null or
            // empty argument falls back to the plain banner string.
            if (!title.isNullOrEmpty())
                it.title.text = view.context.getString(R.string.cdp__upsell_banner_tier) + " " + title
            else
                it.title.text = view.context.getString(R.string.cdp__upsell_banner)
            it.button.setOnClickListener { dismiss() }
        }
    }

    companion object {

        /**
         * Create a new instance of the dialog
         *
         * @param message string appended to the dialog title
         *
         * @return the UpsellDialogFragment
         */
        fun newInstance(message: String?): UpsellDialogFragment {
            val fragment = UpsellDialogFragment()
            val arguments = Bundle()
            // A null message is stored as is and later yields the plain banner title.
            arguments.putString("ARG_DIALOG_TITLE", message)
            fragment.arguments = arguments
            return fragment
        }
    }
}
