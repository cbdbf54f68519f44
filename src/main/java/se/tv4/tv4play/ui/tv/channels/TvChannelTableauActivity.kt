/*
 * Shows a channel's schedule as a vertical list, with a row of dates and a detail pane for the
 * focused programme. onCreate wires the two adapters, observes the view model's loading and
 * tableau states, and then loads the channel from the channel_id extra, failing at once without
 * it. Each tableau state rebuilds the list, marks the programmes on air and puts focus back on
 * selectedPosition once the list is applied. A focused date row scrolls to the first programme of
 * its day, and a clicked one also moves focus there. Both find that programme by comparing the
 * calendar year and day of year.
 */
package se.tv4.tv4play.ui.tv.channels

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Calendar
import java.util.Date
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.isOnAir
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState.Companion.LoadingState
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.tv.channels.TvChannelTableauAdapter.TvChannelTableauListItem.TableauItem
import se.tv4.tv4playtab.databinding.ActivityTvChannelTableauBinding

/**
 * A channel's programmes from two days back to a week ahead (extra "channel_id"). The dates row
 * jumps to a day; the focused programme is shown in the detail pane and a click plays it.
 */
class TvChannelTableauActivity : FragmentActivity() {

    lateinit var binding: ActivityTvChannelTableauBinding

    private val viewModel: TvChannelsTableauViewModel by viewModel()
    private val playerLauncher: TvPlayerLauncher by inject()

    /** Position of the programme that gets focus after a load: the one on air, else the first. */
    var selectedPosition = 0

    /**
     * Focus records the row's position and fills the detail pane; a click only starts playback.
     */
    val channelTableauAdapter = TvChannelTableauAdapter(
        onItemFocused = { position, epgItem ->
            selectedPosition = position
            openEpgItem(epgItem)
        },
        onItemClicked = { epgItem -> playEpgItem(epgItem) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvChannelTableauBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = channelTableauAdapter
        binding.datesList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.datesList.adapter = TvChannelTableauDatesAdapter(
            resources,
            onItemClick = { date -> focusDate(date) },
            onViewFocused = { _, date -> scrollToDate(date) },
        )

        viewModel.loadingState.liveData.observe(this) {
            // The indicator is visible only while the state is LOADING; every other state hides
            // it.
            binding.loading.visibility = if (it.state == LoadingState.LOADING) View.VISIBLE else View.GONE
        }
        viewModel.tableauState.liveData.observe(this) { state ->
            state.channel?.logo?.url?.let { Glide.with(this).load(it).into(binding.channelLogo) }
            // A state without programmes leaves the list and the selection unchanged.
            val epgItems = state.epgItems ?: return@observe
            val items = epgItems.map { TableauItem(it, it.isOnAir()) }
            // With no programme on air, indexOfFirst gives -1, which becomes 0. For example, if
            // the programmes at indexes 4 and 5 are on air, focus goes to 4.
            selectedPosition = items.indexOfFirst { it.isPlayingNow }.coerceAtLeast(0)
            // Scrolling and focusing wait for the commit callback, since before it the adapter may
            // not yet hold the new rows.
            channelTableauAdapter.submitList(items) {
                if (items.isNotEmpty()) {
                    binding.recyclerView.scrollToPosition(selectedPosition)
                    // Posted so that the focus request runs after the scroll has laid out the row.
                    binding.recyclerView.post(FocusTableauItemRunnable(this))
                }
            }
        }

        // A missing extra throws here, so the activity never loads anything.
        val channelId = intent.getStringExtra("channel_id")
            ?: throw IllegalArgumentException("Unable to start TvChannelTableauActivity without a channel_id")
        viewModel.loadChannel(channelId)
    }

    /** Shows [epgItem] in the detail pane. */
    fun openEpgItem(epgItem: EpgItem) {
        binding.epgTitle.text = epgItem.title
        binding.epgDescription.text = epgItem.synopsis.text
        Glide.with(this).load(epgItem.banner.url).into(binding.epgImage)
    }

    /** Plays the programme's video when it has one. */
    private fun playEpgItem(epgItem: EpgItem) {
        epgItem.media?.let { playerLauncher.launch(this, it.id, isAutoStarted = true) }
    }

    /**
     * Returns the index of the first row that starts on the same calendar day as date, or -1 when
     * none does; rows without a start time never match.
     */
    private fun positionOfDate(date: Date): Int {
        val day = DateTimeUtils.helsinkiCalendar().apply { time = date }
        return channelTableauAdapter.currentList.indexOfFirst { item ->
            val start = (item as TableauItem).epgItem.start ?: return@indexOfFirst false
            val itemDay = DateTimeUtils.helsinkiCalendar().apply { time = start.time }
            // Both the year and the day of year must match, so day 1 of one year does not match
            // day 1 of another.
            itemDay.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                itemDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
        }
    }

    /**
     * Puts that day's first programme at the top of the list without moving focus.
     */
    private fun scrollToDate(date: Date) {
        val position = positionOfDate(date)
        if (position >= 0) {
            (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }

    /** Moves focus to the first programme of [date]. */
    private fun focusDate(date: Date) {
        val position = positionOfDate(date)
        // A day with no programmes does nothing, so focus and selectedPosition stay as they were.
        if (position >= 0) {
            selectedPosition = position
            scrollToDate(date)
            binding.recyclerView.post(FocusTableauItemRunnable(this))
        }
    }
}
