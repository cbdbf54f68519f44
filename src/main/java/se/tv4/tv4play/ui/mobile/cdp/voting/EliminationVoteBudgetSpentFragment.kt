/*
 * Shows a bottom sheet that the user can close only with its dismiss button, the back button or a
 * swipe. The view binding is inflated in onCreateView and cleared in onDestroyView. onViewCreated
 * opens the sheet fully expanded, blocks outside-touch cancelling, wires the button and connects
 * the view model's budgetState to a binder built from this fragment.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteBudgetSpentViewModel
import se.tv4.tv4playtab.databinding.FragmentBottomSheetEliminationVoteBudgetSpentBinding

class EliminationVoteBudgetSpentFragment : BottomSheetDialogFragment() {
    internal val viewModel by viewModel<EliminationVoteBudgetSpentViewModel>()
    /**
     * Non-null only between onCreateView and onDestroyView; the !! reads in onCreateView and
     * onViewCreated depend on that window.
     */
    internal var binding: FragmentBottomSheetEliminationVoteBudgetSpentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBottomSheetEliminationVoteBudgetSpentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // let also runs when dialog is null; the safe cast then yields null and the state change
        // is skipped.
        dialog.let {
            (it as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // With outside touches ignored, a cancel can come only from back press or swipe-away,
        // which both reach onCancel.
        dialog?.setCanceledOnTouchOutside(false)
        binding!!.dismissButton.setOnClickListener { dismiss() }
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and binding is
        // nulled.
        viewModel.budgetState.observe(viewLifecycleOwner, EliminationVoteBudgetSpentUiBinder(this))
    }

    /**
     * Runs on back press or swipe-away but not on dismiss(), so the dismiss button never calls
     * refreshPolls.
     */
    override fun onCancel(dialog: DialogInterface) = viewModel.pollService.refreshPolls()
}
