/*
 * Shows discover pages as a four-column grid on TV. It inflates a view binding that lives from
 * onCreateView until onDestroyView, and it installs a focus-search listener on the browse layout.
 * View-model state is observed for the life of the view and handed to a StateObserver. A page view
 * is tracked on every resume, and requestFocus hands focus to the grid.
 */
package se.tv4.tv4play.ui.tv.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.velnodex.admanagement.DispatchingListener
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.decoration.GridItemMarginDecoration
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesViewModel
import se.tv4.tv4play.ui.mobile.player.voting.StateObserver
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvDiscoverPagesBinding

class CategoryGridFragment : Fragment(), FocusableFragment {

    /**
     * Non-null only between onCreateView and onDestroyView; other classes read it, so they must
     * tolerate null.
     */
    var binding: FragmentTvDiscoverPagesBinding? = null
    /**
     * The discover view model is scoped to this fragment, while the hub view model is shared with
     * the activity so page selections reach it.
     */
    val discoverViewModel by viewModel<DiscoverPagesViewModel>()
    val tvHubViewModel by activityViewModels<TvHubViewModel>()
    val trackingManager by inject<TrackingManager>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentTvDiscoverPagesBinding.inflate(
            inflater,
            container,
            false
        )

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so this fragment holds no reference to views that have been
        // destroyed.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning to this screen logs another page view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/categories"))
    }

    override fun requestFocus() {
        // This does nothing when no view exists, because the binding is null then.
        binding?.pagesGrid?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.apply {
            // Custom focus search handling for the browse layout
            browseLayout.onFocusSearchListener = DispatchingListener(this@CategoryGridFragment, 4)

            // Four columns, with 16dp spacing added between cells by the decoration.
            pagesGrid.layoutManager = GridLayoutManager(requireContext(), 4)
            pagesGrid.addItemDecoration(
                GridItemMarginDecoration(
                    spacing = resources.getDimensionPixelSize(R.dimen.spacing_16)
                )
            )
        }
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, before the
        // binding is cleared.
        discoverViewModel.state.observe(viewLifecycleOwner, StateObserver(this, 15)::invoke)
    }

    companion object {
        const val defaultIndex: Int = 0
    }
}
