/*
 * Shows the TV end screen after playback: a replay button, a "more from" button and a horizontal
 * list of upcoming clips taken from the player view model's pushed next content, while a countdown
 * runs. The list is scrolled to the player's next content index, and every scroll sends the
 * visible impressions, after the impression cache filters them, to tracking. When the countdown
 * finishes, the clip at that index starts; choosing a list item starts that item instead. Both
 * routes go through startClipFlow, which stores the clip in nextClip before the navigator step
 * reads it back.
 */
package se.tv4.tv4play.ui.tv.player.endscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.tracking.getVisibleImpressions
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.tv.cdp.CdpFocusHandler
import se.tv4.tv4play.ui.tv.lists.clip.TV4ClipListView
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4playtab.databinding.LeanbackNextClipFragmentBinding

class TvNextClipFragment : Fragment() {
    /**
     * Koin scopes this view model to the fragment, while the player and navigator view models are
     * shared with the host activity.
     */
    internal val countDownViewModel: TvCountDownViewModel by viewModel()
    internal val playerViewModel: PlayerViewModel by sharedViewModel()
    internal val navigatorViewModel: NavigatorViewModel by sharedStateViewModel()

    private val trackingManager: TrackingManager by inject()
    private val impressionCache: ImpressionCache by inject()

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment keeps no view references
     * once its view is gone.
     */
    internal var binding: LeanbackNextClipFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.leanback_next_clip_fragment, null, false)
        binding = LeanbackNextClipFragmentBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws IllegalStateException if this runs outside the window between onCreateView and
        // onDestroyView.
        val binding = checkNotNull(binding)

        binding.buttonReplay.setOnClickListener(TvNextClipClickListener(this, 0))
        binding.buttonShowMore.setOnClickListener(TvNextClipClickListener(this, 1))
        binding.buttonShowMore.text =
            getString(R.string.player__endscreen__more_from, "")

        val nextContentIndex = playerViewModel.nextContentIndex()
        // The first scroll runs before the items are bound further down; the posted one runs after
        // this method returns, once the list has content. For index 2, the third clip is brought
        // into view.
        binding.clipSectionItemList.scrollToPosition(nextContentIndex)
        binding.clipSectionItemList.post { binding.clipSectionItemList.scrollToPosition(nextContentIndex) }
        binding.clipSectionItemList.panelMetaData = PanelMetaData("/continuewatching", null, binding.clipSectionItemList.context.getString(R.string.player__clips_next), 1)
        binding.clipSectionItemList.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires on every scroll callback, however small the dx or dy.
                trackingManager.trackImpressionEvents(impressionCache.filterNewImpressions(recyclerView.getVisibleImpressions()))
            }
        })

        // A null pushNextContent or a null clip list both become empty, which hides the list.
        val clips = playerViewModel.pushNextContent?.clips.orEmpty()
        when {
            clips.isEmpty() -> binding.clipSectionItemList.hide()
            else -> {
                // The first callback routes the clip through startClipFlow as a user pick.
                val items = clips.map {
                    TV4ClipListItem("next_clips_item",
                        it,
                        it.image16x9.url,
                        { startClipFlow(it, true) },
                        { TvNextClipPlayAction(this, it, 1).invoke() } )
                }
                TV4MultipleListItem.TV4MultipleListClipsListItem("next_clips_item", title = "", items = items).also {
                    binding.clipSectionItemList.bindClipsItem(it, null)
                    // Starts D-pad focus on the clip list.
                    binding.clipSectionItemList.requestFocus()
                }
            }
        }

        // The value of the when below is what the lambda returns. For example, focus on
        // buttonReplay with FOCUS_RIGHT gives buttonShowMore; FOCUS_LEFT from buttonShowMore gives
        // buttonReplay; every other case gives null.
        binding.clipSectionItemList.onInterceptFocusSearch = { focused, direction, found, changedFocus, notInOriginalParent ->
            CdpFocusHandler(this, 4).invoke(focused, direction, found, changedFocus, notInOriginalParent)
            when (direction) {
                View.FOCUS_RIGHT -> {
                    when (focused) {
                        binding.buttonReplay -> binding.buttonShowMore
                        else -> null
                    }
                }
                View.FOCUS_LEFT -> {
                    when (focused) {
                        binding.buttonShowMore -> binding.buttonReplay
                        else -> null
                    }
                }
                else -> null
            }
        }

        // Each new remaining-seconds value is passed to the state callback.
        countDownViewModel.remainingSeconds.observe(viewLifecycleOwner) {
            TvNextClipStateCallback(this, 0).invoke(it)
        }

        countDownViewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                // ABORTED goes to the state callback; every state other than ABORTED and FINISHED
                // is ignored.
                TvCountDownViewModel.CountDownState.ABORTED -> TvNextClipStateCallback(this, 1).invoke(it)
                // The countdown plays the clip its heading names and passes isNext as false. A
                // clip chosen by the user passes true.
                TvCountDownViewModel.CountDownState.FINISHED -> clips.getOrNull(nextContentIndex)?.let { clip -> startClipFlow(clip, false) }
                else -> {}
            }
        }

        // Runs last, after the list and both observers are set up.
        countDownViewModel.startCountDown()
    }

    /** The clip startClipFlow hands to the navigator's next-content step. */
    private var nextClip: Clip? = null

    private fun PlayerViewModel.setNextContent(clip: Clip) {
        // Only this fragment's nextClip changes; nothing on the receiver is written.
        nextClip = clip
    }

    /**
     * A clip the user picked (isNext) starts like a picked clip, the one the countdown reached
     * starts as the next in sequence.
     */
    private fun NavigatorViewModel.nextContent(isNext: Boolean) {
        // With no stored clip, nothing happens.
        val clip = nextClip ?: return
        if (isNext) {
            TvNextClipPlayAction(this@TvNextClipFragment, clip, 0).invoke()
        } else {
            // Starts the clip by its id, with autoplay type SEQUENCE.
            playerViewModel.startPlayback(clip.id, autoPlayType = AutoPlayType.SEQUENCE)
        }
    }

    /**
     * Storing the clip must come before the navigator step. In the other order, that step would
     * read null, or the clip from an earlier call.
     */
    private fun startClipFlow(clip: Clip, isNext: Boolean) {
        playerViewModel.setNextContent(clip)
        navigatorViewModel.nextContent(isNext)
    }
}
