/*
 * Shows a confirmation bottom sheet that opens fully expanded and runs a caller-supplied callback
 * only when OK is pressed. The layout binding is stored when the view is created and read in
 * onViewCreated. There, both buttons get a LogOutAllClickListener: action 0 for close, which only
 * dismisses, and action 1 for OK, which dismisses and then invokes onOk.
 */
package se.tv4.tv4play.ui.mobile.myaccount

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.FragmentLogOutAllMessageBinding

class LogOutAllMessageFragment(onOk: () -> Unit = {}) : BottomSheetDialogFragment() {
    /**
     * The supplier is stored as a plain no-argument function that the OK button invokes. The default
     * gives the no-argument constructor the system uses to recreate the sheet; that sheet's OK only
     * closes it.
     */
    val onOk: Function0<Unit> = onOk

    // Null until onCreateView stores the inflated binding; onViewCreated reads it through a null
    // check, so no listeners are attached if it is still null.
    private var binding: FragmentLogOutAllMessageBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = BottomSheetDialog(requireContext(), theme).apply {
        // Forces the expanded state so the whole sheet is visible at once instead of opening at a
        // partial height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = DataBindingUtil.inflate<FragmentLogOutAllMessageBinding>(
        inflater,
        R.layout.fragment_log_out_all_message,
        container,
        false
    )
        .also {
            binding = it
        }
        .root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding?.run {
            // Wiring is done here because Android calls onViewCreated after onCreateView, so the
            // binding is already set.
            closeButton.setOnClickListener(
                LogOutAllClickListener(
                    this@LogOutAllMessageFragment,
                    0
                )
            )
            okButton.setOnClickListener(
                LogOutAllClickListener(
                    this@LogOutAllMessageFragment,
                    1
                )
            )
        }
    }
}
