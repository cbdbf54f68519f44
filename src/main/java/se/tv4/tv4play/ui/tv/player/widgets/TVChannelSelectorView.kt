/*
 * Shows a horizontal row of channel cards and, for one channel, a panel with the programme airing
 * now and up to three upcoming titles. setup must be called first: it builds the
 * ChannelPanelAdapter, passes its click callback to the caller and routes its second channel
 * callback to updateChannel, so the panel follows the adapter. setFocusedItem finds a channel in
 * the adapter's list, scrolls to it and refreshes the panel. A D-pad down press calls the stored
 * close handler.
 */
package se.tv4.tv4play.ui.tv.player.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.misc.synopsisText
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.util.dpToPx
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.page.adapters.ChannelPanelAdapter
import se.tv4.tv4playtab.databinding.OverlayPlayerChannelsTvBinding

class TVChannelSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val binding: OverlayPlayerChannelsTvBinding

    /**
     * Row binders in on-screen order; updateChannel maps EPG item index+1 to row index, so EPG
     * items after the fourth are never shown.
     */
    private val laterPrograms: List<LaterProgram>

    init {
        LayoutInflater.from(context).inflate(R.layout.overlay_player_channels_tv, this, true)

        // The layout was inflated with attachToRoot true, so the binding finds its views among
        // this view's own children.
        binding = OverlayPlayerChannelsTvBinding.bind(this)
        laterPrograms = listOf(
            LaterProgram(binding.laterTitlesItem1Title, binding.laterTitlesItem1Separator, binding.laterTitlesItem1Time),
            LaterProgram(binding.laterTitlesItem2Title, binding.laterTitlesItem2Separator, binding.laterTitlesItem2Time),
            LaterProgram(binding.laterTitlesItem3Title, binding.laterTitlesItem3Separator, binding.laterTitlesItem3Time),
        )

        // The channel row scrolls horizontally, and the layout manager's orientation matches the
        // list's own orientation setting.
        binding.channels.also {
            it.firstItemBeginDistance = resources.getDimensionPixelOffset(R.dimen.tv_channels_overlay_start_margin)
            it.orientation = RecyclerView.HORIZONTAL
            it.retainFocusOnOrientationLimit = true
            it.distanceBetweenItems = context.dpToPx(20)
            it.dpadScrollSpeed = TV4BasicListView.DpadScrollSpeed.NORMAL
            it.useWaterMarkOnSelectedItem = false
            it.clipToPadding = false
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Treats the first EPG item as the programme airing now and the rest as later programmes. An
     * empty list makes the live block invisible, so it keeps its space, and removes the later
     * header and all rows from the layout.
     */
    internal fun updateChannel(channel: Channel) {
        val channelPrograms = channel.epgItems
        if (channelPrograms.isEmpty()) {
            binding.liveNow.isInvisible = true
            binding.laterTitlesTitle.isGone = true
            laterPrograms.forEach {
                it.bind(null)
            }
        } else {
            channelPrograms.firstOrNull()?.let { program ->
                binding.liveNow.isVisible = true

                binding.liveNowTitle.text = program.title

                val start = program.start
                val end = program.end
                binding.liveNowTime.text = DateTimeUtils.formatTimeRange(start, end)

                binding.liveNowProgress.apply {
                    // Progress needs both bounds, so a programme with a missing start or end hides
                    // the bar instead.
                    if (start == null || end == null) {
                        hide()
                    } else {
                        progress = DateTimeUtils.percentElapsed(start, end)
                        show()
                    }
                }

                binding.liveNowBody.text = program.synopsis.synopsisText()
            }

            // The header is shown only when a later programme exists: one EPG item hides it, while
            // two show it.
            binding.laterTitlesTitle.isVisible = channelPrograms.size > 1
            // Every row is bound, and rows past the last later program are cleared: five later
            // programs bind three rows, and one later program binds only the first row.
            laterPrograms.forEachIndexed { index, binder ->
                binder.bind(channelPrograms.getOrNull(index + 1))
            }
        }
    }

    /**
     * Null until setup runs, so an earlier setFocusedItem call falls back to -1 and does nothing.
     */
    var channelAdapter: ChannelPanelAdapter? = null
        private set

    private fun setAdapter(value: ChannelPanelAdapter) {
        channelAdapter = value
        binding.channels.adapter = value
    }

    /**
     * Scrolls to the channel's card and shows its programs; a channel not in the list is ignored.
     */
    fun setFocusedItem(channel: Channel) {
        // Matches on channel id among standard asset items only, and takes the first match; items
        // of other types are skipped.
        val index = channelAdapter?.currentList?.indexOfFirst {
            it is ChannelPanelAdapter.ChannelPanelItem.ChannelStandardAssetItem && it.channel.id == channel.id
        } ?: -1
        if (index < 0) return
        binding.channels.scrollToPosition(index)
        updateChannel(channel)
    }

    fun setup(
        tracking: PanelMetaData,
        onChannelClick: (Channel) -> Unit,
        onClose: () -> Unit,
    ) {
        // The third callback is a no-op.
        val adapter = ChannelPanelAdapter(
            "",
            tracking,
            { channel -> onChannelClick(channel) },
            { channel -> updateChannel(channel) },
            {}
        )

        setAdapter(adapter)

        // Calling setup again replaces both the adapter and the close handler.
        this.onClose = onClose
    }

    // Pressing D-pad down closes the selector when a close handler is set.
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only the key-down is intercepted; the matching key-up still goes to super.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            onClose?.let {
                it.invoke()
                // Returning true consumes the press, so the children never see it as a focus move.
                return@dispatchKeyEvent true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * While null, D-pad down reaches the children as usual.
     */
    private var onClose: (() -> Unit)? = null

    /**
     * One later-programme row whose title, separator and start time are always shown or hidden
     * together.
     */
    class LaterProgram(
        private val titleView: TextView,
        private val separatorView: View,
        private val timeView: TextView,
    ) {
        fun bind(program: EpgItem?) {
            program?.let {
                titleView.text = program.title

                // A programme without a start time still shows its row, with an empty time.
                timeView.text = program.start?.time?.let { DateTimeUtils.formatTime(it) }

                titleView.isVisible = true
                separatorView.isVisible = true
                timeView.isVisible = true
            } ?: run {
                titleView.isGone = true
                separatorView.isGone = true
                timeView.isGone = true
            }
        }
    }
}
