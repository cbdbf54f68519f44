/*
 * Shows the survey login prompt as a bottom sheet that opens fully expanded and ignores taps
 * outside it. Once the view exists, a coroutine asks viewModel for the login event. Only if one
 * arrives does it colour the sheet and attach the login and close handlers, both of which refresh
 * polls before dismissing.
 */
package se.tv4.tv4play.ui.mobile.cdp.voting

import android.content.DialogInterface
import android.graphics.Color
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
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.SurveyLoginPromptViewModel
import se.tv4.tv4play.ui.mobile.login.AccountWebHostActivity
import se.tv4.tv4playtab.databinding.FragmentBottomSheetSurveyLoginPromptBinding

/**
 * Bottom sheet asking the user to log in before voting on a poll. Every way out (login, close or
 * cancel) refreshes viewModel.pollService's polls.
 */
class SurveyLoginPromptFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    private var binding: FragmentBottomSheetSurveyLoginPromptBinding? = null

    private val viewModel: SurveyLoginPromptViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentBottomSheetSurveyLoginPromptBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        (dialog)?.setCanceledOnTouchOutside(false)
        lifecycleScope.launch {
            // A null event leaves the sheet uncoloured and its buttons without listeners.
            val viewEvent = viewModel.getLoginToVoteOnPollEvent() ?: return@launch
            val binding = binding!!
            viewEvent.poll.color?.let {
                binding.root.setBackgroundColor(Color.parseColor(it))
            }
            binding.loginButton.setOnClickListener {
                // Polls are refreshed right after the account flow is started, not after it
                // returns.
                AccountWebHostActivity.start(it.context)
                viewModel.pollService.refreshPolls()
                dismiss()
            }
            binding.closeVoteButton.setOnClickListener {
                viewModel.pollService.refreshPolls()
                dismiss()
            }
        }
    }

    /**
     * dismiss() does not trigger onCancel, so the buttons refresh the polls themselves.
     */
    override fun onCancel(dialog: DialogInterface) {
        viewModel.pollService.refreshPolls()
    }
}
