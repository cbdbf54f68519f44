/*
 * Shows a bottom sheet confirming an elimination vote. Each event from the view model's LiveData
 * recolors the sheet and loads the contestant's thank-you image and texts. It also sets the
 * progress bar to the running vote total. Both the close button and cancellation ask the poll
 * service to refresh its polls before the sheet goes away.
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
import android.graphics.Color
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.EliminationVoteSuccessViewModel
import se.tv4.tv4playtab.databinding.FragmentBottomSheetEliminationVoteSuccessBinding

class EliminationSuccessFragment : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it may only be read while the view
     * exists.
     */
    private var binding: FragmentBottomSheetEliminationVoteSuccessBinding? = null
    internal val viewModel by viewModel<EliminationVoteSuccessViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding =
            FragmentBottomSheetEliminationVoteSuccessBinding.inflate(inflater, container, false)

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
        // Taps outside the sheet are ignored, so only the close button or a back press ends it.
        dialog?.setCanceledOnTouchOutside(false)

        // dismiss() does not trigger onCancel, so the refresh is requested here as well.
        binding!!.bottomSheetClose.setOnClickListener {
            viewModel.pollService.refreshPolls()
            dismiss()
        }

        // The observer is bound to the view lifecycle, so events stop arriving once the view is
        // destroyed and the binding has been cleared.
        viewModel.liveData.observe(viewLifecycleOwner) { event ->
            val binding = binding!!
            event.poll.backgroundColor?.let { binding.root.setBackgroundColor(Color.parseColor(it)) }
            val thankYou = event.contestant.thankYou
            Glide.with(binding.contestantImage.context)
                .load(thankYou.image)
                .circleCrop()
                .into(binding.contestantImage)
            binding.titleView.text = thankYou.headline
            binding.statusView.text = thankYou.text
            binding.nameView.text = event.contestant.name
            // The bar's strokeNewColor is set only when the poll has an accent color; otherwise
            // the bar keeps its own color.
            event.poll.accentColor?.let { binding.progressBar.strokeNewColor = Color.parseColor(it) }
            binding.progressBar.totalSections = event.poll.rules.maxVotesPerOption
            // As on the player's vote-counted screen, the whole running total is drawn as new votes.
            binding.progressBar.previousSections = 0
            // With 3 earlier votes and 2 added, newSections is 5, and if maxVotesPerOption is 5
            // the bar is full.
            binding.progressBar.newSections = event.previousNumberOfVotes + event.addNumberOfVotes
        }
    }

    /**
     * A back press refreshes polls just as the close button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        viewModel.pollService.refreshPolls()
    }

    companion object
}
