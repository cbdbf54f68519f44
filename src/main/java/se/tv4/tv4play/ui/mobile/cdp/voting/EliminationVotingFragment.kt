/*
 * Shows a vote-confirmation bottom sheet that opens expanded and ignores touches outside it. The
 * binding lives from onCreateView to onDestroyView. initUi wires a confirm button that suspends on
 * submitVote before closing, and a cancel button that closes at once. Two LiveData sources, state
 * and newVotes.liveData, feed EliminationVotingUiBinder. A back press or swipe-away also refreshes
 * polls through onCancel.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVotingViewModel
import se.tv4.tv4playtab.databinding.FragmentBottomSheetEliminationVotingBinding

class EliminationVotingFragment : BottomSheetDialogFragment() {
    internal val viewModel by viewModel<EliminationVotingViewModel>()
    /**
     * Valid only while the view exists; the !! reads in onCreateView, onViewCreated and initUi run
     * inside that window.
     */
    internal var binding: FragmentBottomSheetEliminationVotingBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBottomSheetEliminationVotingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog.let {
            (it as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Ignoring outside touches leaves back press and swipe-away as the only ways to reach
        // onCancel.
        dialog?.setCanceledOnTouchOutside(false)
        initUi()
        // Each emitted value builds a new EliminationVotingUiBinder. The integer argument is 0
        // here and 1 for the newVotes observer.
        viewModel.state.observe(viewLifecycleOwner) { EliminationVotingUiBinder(this, 0).invoke(it) }
        viewModel.newVotes.liveData.observe(viewLifecycleOwner) { EliminationVotingUiBinder(this, 1).invoke(it) }
    }

    private fun initUi() {
        // Closes the sheet once the view model has finished handling the confirmation.
        binding!!.confirmVoteButton.setOnClickListener {
            // Because the scope is the view lifecycle, destroying the view while submitVote is
            // suspended cancels the coroutine, and dismiss is then skipped. If submitVote throws,
            // dismiss is also skipped.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.submitVote()
                dismiss()
            }
        }
        binding!!.cancelVoteButton.setOnClickListener { dismiss() }
    }

    /**
     * Only back press or swipe-away reach here; both buttons use dismiss(), which never calls
     * refreshPolls.
     */
    override fun onCancel(dialog: DialogInterface) = viewModel.pollService.refreshPolls()

    companion object
}
