/*
 * Shows a bottom sheet that asks the viewer to log in before voting on an elimination poll. Once
 * the view exists, it collects the poll service's state until the first
 * LoginToVoteOnEliminationPoll event arrives. It then fills the sheet from that event's poll and
 * contestant and wires both buttons to EliminationLoginPromptClickListener. The binding lives only
 * between onCreateView and onDestroyView, and cancelling the sheet asks the poll service to
 * refresh its polls.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationLoginPromptViewModel
import se.tv4.tv4playtab.databinding.FragmentBottomSheetEliminationLoginPromptBinding

class EliminationLoginPromptFragment : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it may only be read while the
     * fragment's view exists.
     */
    private var binding: FragmentBottomSheetEliminationLoginPromptBinding? = null
    internal val viewModel by viewModel<EliminationLoginPromptViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            FragmentBottomSheetEliminationLoginPromptBinding.inflate(
                inflater,
                container,
                false,
            )

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        (dialog as? BottomSheetDialog)?.let { dialog ->
            dialog.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Taps outside the sheet no longer close it, but a back press still cancels it and reaches
        // onCancel.
        dialog?.setCanceledOnTouchOutside(false)

        // The coroutine is tied to the view lifecycle, so the wait stops with the view and the
        // binding!! reads below are not reached after the view is torn down.
        viewLifecycleOwner.lifecycleScope.launch {
            val loginEvent =
                viewModel.pollService
                    .observeState()
                    .filterIsInstance<PollUiEvent.LoginToVoteOnEliminationPoll>()
                    .firstOrNull()

            // firstOrNull yields null if the flow ends without a matching event, and the sheet
            // then stays unfilled.
            if (loginEvent != null) {
                binding!!.apply {
                    val pollDTO = loginEvent.poll
                    val contestant = loginEvent.contestant

                    // Without a poll color the layout's own background stays, and a string that
                    // Color.parseColor cannot read throws.
                    pollDTO.backgroundColor?.let { binding!!.root.setBackgroundColor(Color.parseColor(it)) }

                    Glide
                        .with(avatar.context)
                        .load(contestant.avatar)
                        .circleCrop()
                        .into(avatar)

                    name.text = contestant.name
                    // Only the bar's section count is set here, one section per vote allowed for
                    // each option.
                    voteProgressStatus.totalSections = pollDTO.rules.maxVotesPerOption

                    // The same listener class serves both buttons, told apart by its second
                    // argument: 0 for login and 1 for close.
                    loginButton.setOnClickListener(
                        EliminationLoginPromptClickListener(this@EliminationLoginPromptFragment, 0),
                    )

                    closeVoteButton.setOnClickListener(
                        EliminationLoginPromptClickListener(this@EliminationLoginPromptFragment, 1),
                    )
                }
            }
        }
    }

    /**
     * This runs on a back press or other cancellation, not on dismiss(), so polls are refreshed
     * whenever the viewer backs out of the prompt.
     */
    override fun onCancel(dialog: DialogInterface) {
        viewModel.pollService.refreshPolls()
    }
}
