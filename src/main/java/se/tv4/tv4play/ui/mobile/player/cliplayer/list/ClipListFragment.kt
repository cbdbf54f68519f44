package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.velnodex.admanagement.DispatchingListener
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageAdapter
import se.tv4.tv4play.ui.mobile.clips.decorators.VerticalSpacingDecorator
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerViewModel
import se.tv4.tv4playtab.databinding.FragmentClipListBinding

class ClipListFragment : Fragment() {

    private val impressionCache: ImpressionCache by inject()
    private val trackingManager: TrackingManager by inject()
    internal lateinit var clipListAdapter: ClipsPageAdapter
    // View models are shared with the hosting activity
    internal val clipListViewModel: ClipListViewModel by sharedStateViewModel()
    internal val clipPlayerViewModel: ClipPlayerViewModel by sharedStateViewModel()
    internal val playerViewModel: PlayerViewModel by sharedStateViewModel()
    internal var binding: FragmentClipListBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_clip_list, container, false)
        binding = FragmentClipListBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drop the binding so the fragment holds no views once its view is destroyed.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs after onViewCreated, so the adapter is set.
        clipListAdapter.pageId = clipPlayerViewModel.pageId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Play and more-options clicks and a panel's load-more go through the list's handlers;
        // page tabs, show-all and more panels are not offered in the clip list.
        clipListAdapter = ClipsPageAdapter(
            trackingManager,
            impressionCache,
            {},
            ClipPlayClickHandler(this),
            ClipListClickHandler(this),
            {},
            {},
            LoadPanelObserver(this),
            false,
        )
        // The binding is non-null between onCreateView and onDestroyView, which brackets this
        // call.
        with(binding!!) {
            clipsContent.apply {
                layoutManager = LinearLayoutManager(this@ClipListFragment.context)
                adapter = clipListAdapter
                // No item animator, so item updates appear without animation.
                itemAnimator = null
                addItemDecoration(VerticalSpacingDecorator())
            }
            clipsContentRefreshLayout.apply {
                // Pull-to-refresh starts switched off; once a page has loaded, a pull reloads the panel source.
                setOnRefreshListener(DispatchingListener(this@ClipListFragment, 1))
                isEnabled = false
            }
        }
        // The clip being played is the selected one; the page state and the selection together
        // fill the list.
        playerViewModel.contentState.observe(viewLifecycleOwner, LoadClipDataObserver(this)::invoke)
        clipListViewModel.combinedState.observe(viewLifecycleOwner, ClipListStateObserver(this)::invoke)
    }
}
