package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageAdapter
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerViewModel
import se.tv4.tv4playtab.databinding.FragmentClipListBinding

class ClipListFragment : Fragment() {

    private val impressionCache: ImpressionCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<ImpressionCache>() }
    private val trackingManager: TrackingManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoinScope().get<TrackingManager>() }
    private lateinit var clipListAdapter: ClipsPageAdapter
    // View models are shared with the hosting activity
    private val clipListViewModel: ClipListViewModel by sharedStateViewModel()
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
        // Runs after onViewCreated, so the adapter is set; a later result on combinedState
        // overwrites this pageId.
        clipListAdapter.pageId = clipPlayerViewModel.pageId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        clipListAdapter = ClipsPageAdapter(
            trackingManager,
            impressionCache,
            { assetId ->
                val id = assetId.id
                val title = assetId.title
                // Trace only when both id and title are present.
                if (id != null && title != null) {
                    Trace.pageClipsListToClip(id, title)
                }
                assetId
            },
            {
                clipPlayerViewModel.muteVideo()
                it
            },
            {
                clipPlayerViewModel.toggleVideoMute()
                it
            },
            { slug -> slug?.let(Trace::pageCategoryToClip) },
            { id -> Trace.pageClipsListToAssets(origin = Views.PAGE_CLIPS, destinationId = id) },
            { index -> index?.let { playerViewModel.resetPlayerToShowSeekBar() }; index },
            false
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
                // Pull-to-refresh is switched off and its listener does nothing.
                setOnRefreshListener { }
                isEnabled = false
            }
        }
        playerViewModel.contentState.observe(viewLifecycleOwner) {
            // Leaving the Player state hides the inline player, then mutes and pauses so playback
            // does not go on unseen.
            if (it is VideoContentState.Player) {
                clipListAdapter.setPlayerAid(it.aid)
                playerViewModel.resetPlayerToShowSeekBar()
            } else {
                clipListAdapter.hidePlayerView()
                clipPlayerViewModel.setMuteState(true)
                clipPlayerViewModel.pauseVideo()
            }
        }
        clipListViewModel.combinedState.observe(viewLifecycleOwner) { result: Results<ClipListViewModel.CombinedState, Unit> ->
            when (result) {
                is Results.Progress -> {
                    clipListAdapter.isRefreshing = true
                }
                is Results.Result -> {
                    clipListAdapter.isRefreshing = false
                    // Clear any earlier error so it does not show beside fresh items.
                    clipListAdapter.error = null
                    clipListAdapter.items = result.data.clips
                    clipListAdapter.pageId = result.data.pageId
                }
                is Results.Error -> {
                    // On error the previous items stay in place; only the error is set.
                    clipListAdapter.isRefreshing = false
                    clipListAdapter.error = result.error
                }
            }
        }
    }
}
