/*
 * Runs a TV screen with a row of page filters above a list of clip panels, and moves focus between
 * the two. onCreateView inflates the binding, and onViewCreated wires the filter adapter,
 * focus-search interceptors, focus and impression callbacks, then observes the page view model's
 * combined state. focusOnPages records which list last took focus, so requestFocus can return
 * there. A page view is tracked on each resume, and the impression cache is cleared on each pause.
 */
package se.tv4.tv4play.ui.tv.clips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.mobile.clips.ClipsPageViewModel
import se.tv4.tv4play.ui.mobile.clips.adapters.PagesAdapter
import se.tv4.tv4play.ui.tv.allprograms.ListItemCallback
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4play.ui.tv.cdp.CdpFocusSearchHandler
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvClipsBinding

@StabilityInferred(parameters = 0)
class ClipsFragment : Fragment(), FocusableFragment {

    internal val trackingManager: TrackingManager by inject()
    internal val impressionCache: ImpressionCache by inject()
    internal val playerLauncher: TvPlayerLauncher by inject()

    internal val pageViewModel: ClipsPageViewModel by viewModel()
    internal val favoritesViewModel: FavoritesViewModel by viewModel()

    /**
     * Read in onViewCreated for the clip panels' tracking name and in onResume for the page event,
     * so it must be set before the view is created to reach both.
     */
    var pageName: String? = null

    internal val tvHubViewModel: TvHubViewModel by activityViewModels()
    /**
     * Assigned in onCreateView and read with !! afterwards, so the focus methods and pagesAdapter
     * throw if called before the view exists.
     */
    internal var binding: FragmentTvClipsBinding? = null
    /**
     * Starts true, so the first requestFocus goes to the page filters.
     */
    internal var focusOnPages = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTvClipsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(binding!!) {
        pageFilters.apply {
            adapter = PagesAdapter(ClipsFragmentCallback(this@ClipsFragment, 0))
            onInterceptFocusSearch = CdpFocusHandler(this@ClipsFragment, 1)
        }

        clipPanels.apply {
            onInterceptFocusSearch = CdpFocusSearchHandler(this@ClipsFragment, 1)
            onItemFocus = ListItemCallback(this@ClipsFragment, 2)
            trackingPageName = pageName
            impressionCallback = ClipsFragmentCallback(this@ClipsFragment, 1)
        }

        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed, not when
        // the fragment is.
        pageViewModel.combinedState.observe(viewLifecycleOwner, ClipsFragmentCallback(this@ClipsFragment, 2))
    }

    override fun onPause() {
        super.onPause()
        impressionCache.clear()
    }

    override fun onResume() {
        super.onResume()
        // Skipped when pageName is null, so no page view is sent.
        pageName?.also { trackingManager.trackPageEvent(PageEvent.PageViewEvent(it)) }
    }

    internal fun focusClipPanels(position: Int) {
        val clipPanels = binding!!.clipPanels
        // A null layout manager or an unlaid-out row at position yields null, and the whole list
        // takes focus instead.
        val clipPosition = (clipPanels.layoutManager as LinearLayoutManager?)?.findViewByPosition(position)
        clipPosition?.requestFocus() ?: clipPanels.requestFocus()
        focusOnPages = false
    }

    internal fun focusPages(position: Int) {
        val pageFilters = binding!!.pageFilters
        val pagePosition = (pageFilters.layoutManager as LinearLayoutManager?)?.findViewByPosition(position)
        pagePosition?.requestFocus() ?: pageFilters.requestFocus()
        focusOnPages = true
    }

    /**
     * The cast throws if the filter list holds any other adapter type.
     */
    internal val pagesAdapter: PagesAdapter
        get() = binding!!.pageFilters.adapter as PagesAdapter

    /**
     * For example, after focusClipPanels ran, focusOnPages is false, so focus returns to the clip
     * panel at clipPanels.selectedPosition.
     */
    override fun requestFocus() {
        if (focusOnPages) {
            focusPages(pagesAdapter.selectedIndex)
        } else {
            focusClipPanels(binding!!.clipPanels.selectedPosition)
        }
    }

    companion object
}
