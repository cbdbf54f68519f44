/*
 * Shows a horizontal list of TV channels with a matching row of tabs. Both are filled from one
 * list, fetched from the bound content's data URL and paired with the current user. `bind` must
 * come first, because it stores the activity and content that every load reads, and then starts
 * the first load. After that, reloads come from a repeating interval (started by `resumeUpdates`)
 * and from a one-shot timer set for the next EPG event. `pauseUpdates` cancels all of them. When
 * the channel list is narrower than two channels, a snap helper makes it scroll one channel at a
 * time.
 */
package fi.welnevik.widgets

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import fi.welnevik.adapters.ChannelClickListener
import fi.welnevik.adapters.ChannelsAdapter
import fi.welnevik.adapters.TabsAdapter
import fi.welnevik.adapters.WidgetLifecycle
import fi.welnevik.api.ApiWrapper
import fi.welnevik.domain.CuratedContent
import fi.welnevik.domain.CuratedItem
import fi.welnevik.domain.User
import fi.welnevik.domain.Video
import fi.welnevik.util.ChannelSnapHelper
import fi.welnevik.util.UriScheme
import common.NullableUtils
import common.PlaybackLauncher
import common.UserRepository
import config.AppConfig
import i3.LinearTvBinding
import org.joda.time.DateTime
import org.joda.time.Duration
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

class LinearTvWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), WidgetLifecycle {

    /**
     * Saved layout-manager state from the host. It is applied once, after the first tab list is
     * committed, and then cleared so later reloads keep the user's scroll position.
     */
    private var pendingState: Parcelable? = null
    private var content: CuratedContent? = null

    private val channelsLayoutManager: LinearLayoutManager
    private val channelsAdapter: ChannelsAdapter

    private val tabsAdapter: TabsAdapter<CuratedItem>

    private var singleChannel: Boolean = false
    private var user: User? = null

    /**
     * The setter unsubscribes the previous subscription, so assigning null cancels it. A non-null
     * value means a load is in flight, and `loadChannels` uses this as its guard.
     */
    private var updateSubscription: Subscription? = null
        set(value) {
            field?.unsubscribe()
            field = value
        }

    /**
     * Holds the repeating reload timer. Because it is non-null while running,
     * `startUpdateListening` never creates a second timer.
     */
    private var updateListeningSubscription: Subscription? = null
        set(value) {
            field?.unsubscribe()
            field = value
        }
    /**
     * One-shot reload at the next EPG event. Assigning a new timer cancels the previous one.
     */
    private var epgTimeUpdateSubscription: Subscription? = null
        set(value) {
            field?.unsubscribe()
            field = value
        }

    private var channelClickListener: ChannelClickListener? = null
    private var activity: FragmentActivity? = null
    private val binding: LinearTvBinding
    private var tabScrolling = false

    /**
     * Lazy, so the helper is created only the first time single-channel mode turns on; the first
     * switch to false returns early because `singleChannel` starts as false.
     */
    private val snapHelper: ChannelSnapHelper by lazy {
        ChannelSnapHelper()
    }

    companion object {
        private const val TAG = "LinearTvWidget"

        /**
         * Items match when their channel ids are equal, and two null ids also count as equal.
         * Contents match only if the titles also match, so a tab is redrawn only when its title
         * changes.
         */
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<CuratedItem>() {
            override fun areItemsTheSame(oldItem: CuratedItem, newItem: CuratedItem): Boolean {
                return oldItem.channel?.id == newItem.channel?.id
            }

            override fun areContentsTheSame(oldItem: CuratedItem, newItem: CuratedItem): Boolean {
                return areItemsTheSame(oldItem, newItem) && oldItem.channel?.title ==
                        newItem.channel?.title
            }
        }
    }

    /**
     * Each assignment goes through a setter that unsubscribes. Any in-flight fetch, the EPG timer
     * and the interval are all dropped.
     */
    override fun pauseUpdates() {
        stopUpdateListening()
        epgTimeUpdateSubscription = null
        updateSubscription = null
    }

    /**
     * Loads right away only after `bind` has supplied content. The interval may still start before
     * that; it then uses the 600-second default, which stays in effect until it is cancelled.
     */
    override fun resumeUpdates() {
        startUpdateListening()
        if (content != null) loadChannels()
    }

    init {
        tabsAdapter = TabsAdapter(ITEM_CALLBACK,
            { inflater, parent ->
                inflater.inflate(R.layout.tab_channel,
                    parent,
                    false)
            },
            { item -> item.channel?.title ?: "" },
            { pos, _ ->
                tabScrolling = true
                // Tabs and channels are built from the same list, so a tab's position is also its
                // channel's position.
                binding.channels.smoothScrollToPosition(pos)
            })

        // The news asset opens a news URI instead of playback. Any other channel goes to the
        // listener if one is set; otherwise it is played through the activity, and nothing happens
        // if there is no activity.
        channelsAdapter = ChannelsAdapter(context, { channel: Video ->
            // Special case for news24 channel
            if (activity != null && channel.id == AppConfig.get().news24AssetId) {
                val path = "/uutiset"
                val screen = "uutiset"
                val uri = UriScheme.buildNewsUri(path, screen)
                UriScheme.openUri(activity, uri)
                return@ChannelsAdapter
            }

            // Use channel click listener if it has been set. Otherwise use default behaviour
            channelClickListener?.onChannelClicked(channel) ?: activity?.let {
                PlaybackLauncher.launch(it, channel, user)
            }
        })
        channelsLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        binding = LinearTvBinding.inflate(LayoutInflater.from(context), this).apply {
            tabs.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,
                false)
            tabs.adapter = tabsAdapter

            channels.layoutManager = channelsLayoutManager
            channels.adapter = channelsAdapter

            // The width is read from the layout bounds. The mode change is posted so it does not
            // run during the layout pass.
            channels.addOnLayoutChangeListener { view, left, _, right, _, _, _, _, _ ->
                view.post { updateSingleChannelMode(right - left) }
            }
            channels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        tabScrolling = false
                    }
                }
            })

            // Hide page indicators
            pageIndicators.visibility = View.GONE
        }
    }

    /**
     * For example, with a max channel width of 400 px: a width of 700 is below 800, so single mode
     * is on; a width of 900 turns it off.
     */
    private fun updateSingleChannelMode(widthPx: Int) {
        val singleChannel = widthPx < resources.getDimensionPixelSize(
            R.dimen.recommendation_channel_max_width) * 2
        setSingleChannelDisplay(singleChannel)
    }

    private fun startUpdateListening() {
        if (updateListeningSubscription != null) return

        // Set interval to 10 minutes by default if not defined in content config, at least one minute
        var updateInterval: Long = 600
        content?.let {
            // Example: a reload interval of "30" becomes 30 and is then raised to 60. A null
            // conversion result gives 600. The first tick fires only after one full interval, not
            // immediately.
            updateInterval = NullableUtils.toLongOrNull(it.reloadInterval) ?: 600
        }
        updateInterval = max(60, updateInterval)

        Observable.interval(updateInterval,
            TimeUnit.SECONDS,
            AndroidSchedulers.mainThread())
            .doOnTerminate { updateListeningSubscription = null }
            .subscribe({ loadChannels() }) { err ->
                Log.e(TAG,
                    "Update schedule error",
                    err)
            }.also { updateListeningSubscription = it }
    }

    private fun stopUpdateListening() {
        updateListeningSubscription = null
    }

    private fun showChannels(channels: List<CuratedItem>, user: User?) {
        Log.d(TAG, "Update channels")

        this.user = user
        val now = DateTime.now()
        NullableUtils.validateSchedule(channels, now)

        // This callback runs once the tab diff is committed. The restore is posted, so it runs
        // after `channelsAdapter.update` below has given the channel list its items.
        tabsAdapter.submitList(channels) {
            pendingState?.let { state ->
                pendingState = null
                post { channelsLayoutManager.onRestoreInstanceState(state) }
            }
        }

        channelsAdapter.update(channels, user)

        // Set up a subscription for the next EPG event
        NullableUtils.nextEpgTime(channels, now)?.let { dateTime ->
            if (dateTime.isAfter(now)) {
                // dateTime in the future

                // Schedule a reload at the start time
                // Add a couple of seconds for the sake of safety
                val updateDelay = Duration(now, dateTime).millis + 2000
                Log.d(TAG,
                    "Update content at $dateTime which is $updateDelay ms from now")

                epgTimeUpdateSubscription = Observable.timer(updateDelay,
                    TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .subscribe({
                        Log.d(TAG,
                            "Update content because we hit $dateTime")
                        loadChannels()
                    }, { err ->
                        Log.e(TAG,
                            "Next update schedule error",
                            err)
                    })
            }
        }

        // Loads hide the widget in `bind`, and it only becomes visible again once data has
        // actually been shown.
        visibility = View.VISIBLE
    }

    private fun loadChannels() {
        if (updateSubscription != null) {
            Log.d(TAG,
                "Already updating")
            return
        }

        // Without a data URL there is nothing to fetch, so the widget stays hidden.
        val dataUrl = content?.dataSource?.dataUrl ?: run {
            Log.e(TAG,
                "No data URL")
            visibility = GONE
            return
        }

        // `take(1)` keeps only the first page-and-user pair, so later user changes do not trigger
        // redraws. `retryWhen` resubscribes 5 seconds after each error with no limit. A null
        // result shows nothing, but it still clears the guard.
        updateSubscription = Observable.combineLatest(ApiWrapper.fetchDeferredPaging(dataUrl,
            0,
            100,
            false),
            UserRepository.observeUser(),
            { p, u -> p.result to u }).take(1).retryWhen { errors ->
            errors.flatMap { err ->
                Log.e(TAG,
                    "Update error",
                    err)
                // 5 second delay
                Observable.timer(5, TimeUnit.SECONDS)
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { updateSubscription = null }.subscribe({ (channels, user) ->
                channels?.let { showChannels(it, user) }
            }, { err -> Log.e(TAG, "Update error", err) })
    }

    private fun setSingleChannelDisplay(single: Boolean) {
        // Returns when the mode is unchanged, so the helper is not re-attached on every layout.
        // Attaching to null detaches it.
        if (singleChannel == single) return
        singleChannel = single

        if (singleChannel) {
            snapHelper.attachToRecyclerView(binding.channels)
        } else {
            snapHelper.attachToRecyclerView(null)
        }
    }

    fun bind(
        activity: FragmentActivity,
        content: CuratedContent,
        pendingState: Parcelable?,
        channelClickListener: ChannelClickListener?,
    ) {
        // The fields are set before `loadChannels`, which reads `content`. The interval is not
        // started here; that happens only in `resumeUpdates`.
        this.activity = activity
        this.content = content
        this.channelClickListener = channelClickListener
        this.pendingState = pendingState

        ContentViewFactory.show(
            activity,
            content,
            binding.sectionId,
            binding.pageId,
            null
        )

        visibility = View.GONE
        // Cancels any load for previously bound content so the guard in `loadChannels` does not
        // block the load for the new content.
        updateSubscription = null
        loadChannels()
    }
}
