/*
 * Shows the discover entry page, whose view binding exists only between onCreateView and
 * onDestroyView. onViewCreated makes the toolbar opaque and sets the header's top margin. It also
 * wires the search button to the search destination and hides the home/up button when hosted by
 * BottomNavigationActivity. Every onResume resets the shared UI color and records a page view for
 * the discover path.
 */
package se.tv4.tv4play.ui.mobile.discover.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import fi.welnevik.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.view.setExtraTopMargin
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.mobile.util.isLandscape
import se.tv4.tv4playtab.databinding.FragmentDiscoverEntryBinding

class DiscoverEntryFragment : BaseFragment() {

    private var _binding: FragmentDiscoverEntryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle callbacks
     * may use it.
     */
    private val binding get() = _binding!!

    private val uiColorViewModel: UIColorViewModel by sharedViewModel()
    private val toolbarViewModel: ToolbarViewModel by sharedViewModel()
    private val trackingManager: TrackingManager by inject()
    private val lazyCallback by lazy { onSearchClicked() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentDiscoverEntryBinding.inflate(inflater, container, false)
            .also { _binding = it }
            .root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed view hierarchy is not held while the fragment
        // itself lives on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        uiColorViewModel.resetToInitialColor()
        // Runs on every resume, so returning to this page from another screen logs another page
        // view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(PATH))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbarViewModel.setToolbarType(ToolbarViewModel.ToolbarType.OPAQUE)

        binding.pageHeader.setExtraTopMargin(
            context.let { it == null || !it.isLandscape() || it.isTablet() }
        )

        onSearchClicked()

        (activity as? BottomNavigationActivity)?.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
    }

    private fun onSearchClicked(): View.OnClickListener? {
        // Reads the binding, so this must only be called while the view exists.
        binding.searchButton.setOnClickListener {
            findNavController().navigate(R.id.navigation_search)
        }

        return null
    }

    companion object {
        private const val PATH = "/discover"
    }
}
