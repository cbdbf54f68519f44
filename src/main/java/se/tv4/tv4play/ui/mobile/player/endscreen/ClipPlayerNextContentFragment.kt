/*
 * Shows the end screen after a clip, with a horizontal list of next clips, a replay button and a
 * countdown, all driven by view models shared with the host activity. User input reaches playClip
 * from three places: a tap on a clip asset, the replay button, and whatever the observers or touch
 * listener trigger. playClip resets the countdown, records the selected clip id and asks the
 * player to start it. Observers are bound to the view lifecycle and are registered anew on each
 * onCreateView.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.ui.listeners.ActionClickListener
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment
import se.tv4.tv4play.ui.mobile.page.decorators.ContentPagePanelItemMarginDecoration
import se.tv4.tv4play.ui.mobile.player.cliplayer.ClipPlayerViewModel
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListViewModel
import se.tv4.tv4playtab.databinding.FragmentClipPlayerNextContentBinding

class ClipPlayerNextContentFragment : Fragment() {
    /**
     * The view models are shared with the activity, so state such as the countdown outlives a
     * recreated view.
     */
    internal val trackingManager: TrackingManager by inject()

    internal val nextClipViewModel by sharedViewModel<NextClipViewModel>()
    internal val playerViewModel by sharedStateViewModel<PlayerViewModel>()
    internal val clipPlayerViewModel by sharedStateViewModel<ClipPlayerViewModel>()
    internal val clipListViewModel by sharedStateViewModel<ClipListViewModel>()
    internal val countDownViewModel by sharedViewModel<CountDownViewModel>()

    /**
     * One instance serves both the list and the root view, so touches on either go to the same
     * handler.
     */
    private val touchListener = CountDownTouchListener(this)

    private val itemClickListener = object : ItemClickListener {
        override fun onClipClick(clip: Clip) {
            // An existing menu found by tag is reused, and the isAdded check keeps a repeated tap
            // from showing it twice.
            val fragment = childFragmentManager.findFragmentByTag("ContextMenuFragment") as? ContextMenuFragment
                ?: ContextMenuFragment.newInstance(
                    clipToContextMenuConfig(clip).copy(),
                    clipListViewModel.getPanelSource(),
                )
            if (!fragment.isAdded) {
                fragment.show(childFragmentManager, "ContextMenuFragment")
            }
        }

        override fun onClipAssetClick(clip: Clip, clickEvent: ClickEvent.AssetClickEvent) {
            // Track chosen next clip
            trackingManager.trackEvent(clickEvent)
            // Cancel count down and start next clip
            countDownViewModel.stop()
            // Passing false maps to AutoPlayType.NONE, so a hand-picked clip does not start
            // sequence autoplay.
            playClip(clip, false)
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so the binding!! calls are valid only
     * inside that window.
     */
    internal var binding: FragmentClipPlayerNextContentBinding? = null
    /**
     * Set in onCreateView, so reading it before that throws.
     */
    lateinit var clipListAdapter: NextClipAdapter

    /**
     * Resets the countdown before anything else, so a running countdown cannot fire while the
     * chosen clip starts.
     */
    fun playClip(clip: Clip, isAutoPlayEnabled: Boolean) {
        // When either replay/select are used - stop the countdown
        countDownViewModel.reset()

        clipListViewModel.selectedClipState.set(clip.id)
        playerViewModel.startPlayback(clip.id, autoPlayType = if (isAutoPlayEnabled) AutoPlayType.SEQUENCE else AutoPlayType.NONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentClipPlayerNextContentBinding.inflate(inflater, container, false)
        // A new adapter is built for each view, and it is wired to the same click listener.
        clipListAdapter = NextClipAdapter(clipPlayerViewModel.getTrackingPageName(), itemClickListener)

        binding!!.replayButton.setOnClickListener {
            // Elvis binds tighter than <, so a missing tag counts as 0L and the first tap plays.
            // If the last tap was at time t, a new tap plays only after t plus MIN_CLICK_TIMEOUT.
            if (it.getTag(R.id.tv4_on_click_listener_last_click_time_tag) as? Long ?: 0L < SystemClock
                    .elapsedRealtime() - ActionClickListener.MIN_CLICK_TIMEOUT
            ) {
                // Replay always takes the item at index 0 of the current next-clip content,
                // without autoplay.
                playClip(DEFAULT_INDEX.toClipFromClientList(nextClipViewModel.nextClipContent.value), false)
            }
            // The time is stored on every tap, including ones that were blocked, so rapid tapping
            // keeps extending the wait.
            it.setTag(R.id.tv4_on_click_listener_last_click_time_tag, SystemClock.elapsedRealtime())
        }

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding!!.nextClipList.apply {
            this.layoutManager = layoutManager
            this.adapter = clipListAdapter
            this.addItemDecoration(ContentPagePanelItemMarginDecoration())
            // Observe any event that indicate user input
            setOnTouchListener(touchListener)
        }

        // Observe touches on the entire fragment
        binding!!.root.setOnTouchListener(touchListener)

        nextClipViewModel.nextClipContent.observe(viewLifecycleOwner, NextClipContentObserver(this, 0))
        countDownViewModel.apply {
            seconds.observe(viewLifecycleOwner, NextClipContentObserver(this@ClipPlayerNextContentFragment, 1))
            state.observe(viewLifecycleOwner, NextClipContentObserver(this@ClipPlayerNextContentFragment, 2))
            // Start the count down for the first time
            if (state.value == CountDownViewModel.CountDownState.IDLE) {
                this.start()
            }
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view be collected while the fragment instance lives on.
        binding = null
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
