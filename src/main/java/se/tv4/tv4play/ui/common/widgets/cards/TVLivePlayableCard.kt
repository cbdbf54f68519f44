/*
 * Shows one live playable asset (an episode, a sport event or a movie) as a card with a preview
 * image, air time, title and label, and a player view that TvLiveCard reaches through the
 * overridden properties. load binds the views for the asset's type and wires click and focus
 * handling on the root view. After load, release hides the cover layout and setActive shows it
 * again. Any asset type other than these three leaves the image, time, title and label as the last
 * load set them.
 */
package se.tv4.tv4play.ui.common.widgets.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.ui.handlers.CallbackDispatcher
import se.tv4.nordicplayer.view.NordicPlayerView
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createMovieLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.TvLivePlayableCardBinding
import java.util.Calendar

class TVLivePlayableCard @JvmOverloads constructor(
    context: Context,
    val attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    attachToRoot: Boolean = true,
) : TvLiveCard(context, attributeSet, defStyleAttr) {

    /**
     * The layout is inflated with this card as parent, and attachToRoot defaults to true, so the
     * layout becomes a child of the card.
     */
    private val binding: TvLivePlayableCardBinding = TvLivePlayableCardBinding.inflate(
        LayoutInflater.from(context), this, attachToRoot)

    override val bindingRoot: View
        get() = binding.root

    override val playerView: NordicPlayerView
        get() = binding.playerView

    /**
     * Holds the asset from the latest load call and stays null until the first one.
     */
    var playableAsset: PlayableAsset? = null

    lateinit var onItemClick: (PlayableAsset) -> Unit

    override fun release() {
        binding.coverLayout.setVisible(false)
    }

    override fun load(playableAsset: PlayableAsset, onItemClick: (PlayableAsset) -> Unit,
        onCardFocusChange: CallbackDispatcher) {
        this.playableAsset = playableAsset
        // Builds a new Calendar on each call, so the label builders read the current time whenever
        // they call it, not the time of load.
        val clock = { Calendar.getInstance() }
        // The mute toggle is hidden again on every load.
        binding.muteToggle.setVisible(false)
        val label = binding.label
        val title = binding.programTitle
        val airTime = binding.programAirTime
        val previewImage = binding.previewImage

        // A missing duration is shown as zero
        when (playableAsset) {
            is Episode -> {
                ImageRender.loadImage(binding.coverLayout.context,
                    previewImage,
                    playableAsset.image16x9.url,
                    false)
                // The range for an episode starts at playableFrom and is derived from its
                // duration, whereas a movie starts at availableFrom.
                airTime.text = DateTimeUtils.formatTimeRangeWithDuration(playableAsset.playableFrom?.calendar,
                    playableAsset.duration ?: Duration(0, "0"))
                title.text = playableAsset.seriesTitle
                label.bindLabel(createEpisodeLabelParamsWithClock(playableAsset, clock))
            }
            is SportEvent -> {
                ImageRender.loadImage(binding.coverLayout.context,
                    previewImage,
                    playableAsset.image.url,
                    false)
                // A sport event has no duration here, so its range uses both availableFrom and
                // availableTo, and either may be null.
                airTime.text = DateTimeUtils.formatTimeRange(playableAsset.availableFrom?.calendar,
                    playableAsset.availableTo?.calendar)
                title.text = playableAsset.title
                label.bindLabel(createSportEventLabelParams(playableAsset, clock))
            }
            is Movie -> {
                ImageRender.loadImage(binding.coverLayout.context,
                    previewImage,
                    playableAsset.image.url,
                    false)
                airTime.text = DateTimeUtils.formatTimeRangeWithDuration(playableAsset.availableFrom?.calendar,
                    playableAsset.duration ?: Duration(0, "0"))
                title.text = playableAsset.title
                label.bindLabel(createMovieLabelParams(playableAsset, clock))
            }
        }

        binding.root.apply {
            // The lambda captures the load parameter rather than the field, and each load replaces
            // the listener, so a click reports the latest asset.
            setOnClickListener { onItemClick(playableAsset) }
            // Each focus change on the root is forwarded as a Boolean to the dispatcher passed to
            // load.
            setOnFocusChangeListener { _, hasFocus -> onCardFocusChange(hasFocus) }
        }
    }

    override fun setActive(active: Boolean) {
        binding.coverLayout.setVisible(true)
    }
}
