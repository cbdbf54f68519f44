/*
 * Builds an informational bottom sheet from a title and a message. `newInstance` stores both in
 * the fragment's arguments. `onCreateView` reads them back into the data-bound layout and makes
 * the button dismiss the sheet.
 */
package se.tv4.tv4play.ui.mobile.upsell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.FragmentUpsellMessageBinding

/**
 * Bottom sheet telling the user that the content needs another subscription; it only informs and
 * its button closes it.
 */
class UpsellMessageFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DataBindingUtil.inflate<FragmentUpsellMessageBinding>(
        inflater,
        R.layout.fragment_upsell_message,
        container,
        false
    ).apply {
        // When the arguments or a key are missing, `getString` yields null, and that null goes to
        // the binding unchanged.
        setTitle(arguments?.getString(ARG_TITLE))
        setMessage(arguments?.getString(ARG_MESSAGE))
        buttonView.setOnClickListener { dismiss() }
    }.root

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun newInstance(title: String?, message: String?) = UpsellMessageFragment().apply {
            // Values kept in the arguments bundle survive the fragment being recreated by the
            // system, which constructor parameters would not.
            arguments = bundleOf(ARG_TITLE to title, ARG_MESSAGE to message)
        }
    }
}
