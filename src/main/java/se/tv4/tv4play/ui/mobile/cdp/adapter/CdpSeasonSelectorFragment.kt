/*
 * Shows a full-screen dialog where the user picks a season. The caller supplies the seasons and
 * the current index as Parcelable arguments. The dialog turns them into adapter items, scrolls to
 * the current season and passes each pick to the view model it shares with its host. After the
 * first pick the dialog schedules a single delayed dismiss, and it cancels that dismiss if the
 * view is torn down first.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import kotlinx.parcelize.Parcelize
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4playtab.databinding.FragmentCdpSeasonSelectorBinding

class CdpSeasonSelectorFragment : DialogFragment() {
    private val viewModel: CdpViewModel by sharedViewModel()
    private var binding: FragmentCdpSeasonSelectorBinding? = null
    /**
     * Stays true once a dismiss is posted, so later taps can still select seasons without posting
     * a second dismiss.
     */
    internal var dismissScheduled = false
    /**
     * This dismiss tolerates already-saved state because it runs 500 ms after the tap, which may
     * be after the host has saved its state.
     */
    private val delayedDismiss = Runnable { dismissAllowingStateLoss() }

    companion object {
        private const val ARG_SEASONS = "ARG_SEASONS"
    }

    @Parcelize
    data class SeasonData(
        val id: String,
        val title: String
    ) : Parcelable

    @Parcelize
    data class SeasonSelectorArgs(
        val selectedIndex: Int,
        val seasons: List<SeasonData>
    ) : Parcelable

    /**
     * The arguments are parsed again on every access. A missing bundle entry throws instead of
     * yielding null.
     */
    private val args: SeasonSelectorArgs
        get() = arguments?.getParcelable<SeasonSelectorArgs>(ARG_SEASONS)
            ?: throw IllegalArgumentException("No seasons supplied")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that the full-screen theme
        // takes effect.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_cdp_season_selector, container, false)
        val binding = FragmentCdpSeasonSelectorBinding.bind(view)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If no binding was created, the list is not set up at all.
        val binding = this.binding ?: return
        requireContext()
        val items = args.seasons.map {
            CdpSeasonSelectorAdapter.SeasonSelector.SeasonSelectorItem(
                it.id,
                it.title
            )
        }
        binding.seasonsList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.seasonsList.adapter = CdpSeasonSelectorAdapter(
            ArrayList<CdpSeasonSelectorAdapter.SeasonSelector>(items),
            args.selectedIndex,
            ::onSelected
        )
        // Scrolls so the current season is visible when the dialog opens, even far down a long
        // list.
        binding.seasonsList.scrollToPosition(args.selectedIndex)
        binding.close.setOnClickListener { dismiss() }
    }

    private fun onSelected(id: String) {
        // The view model is obtained through Koin's sharedViewModel, so the selection reaches the
        // host screen's view model right away, before the dialog closes.
        viewModel.selectSeason(id)
        val binding = this.binding ?: return
        // Close only once, after a short delay so the new selection is visible
        if (!dismissScheduled) {
            dismissScheduled = true
            binding.seasonsList.postDelayed(delayedDismiss, 500)
        }
    }

    override fun onDestroyView() {
        // A dismiss still pending must not run once the view is gone.
        binding?.seasonsList?.removeCallbacks(delayedDismiss)
        super.onDestroyView()
    }
}
