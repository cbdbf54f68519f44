/*
 * Binds a LivePlayableCard to an episode, sport event or movie and fulfils the LiveViewHolder
 * contract for that row. bind stores the asset on the card, fills the image, time text, title and
 * label, and wires the card's callbacks and listeners; getPlayableAsset then reads the asset bind
 * stored. Clicks raised by the card and taps on the click area both pass through one wrapper,
 * which sends a panel click event when panel metadata was given and then calls onItemClick.
 * setLoading and showCover toggle the cover and mute toggle in opposite directions.
 */
package se.tv4.tv4play.ui.mobile.live.adapters.holders

import android.widget.FrameLayout
import java.util.Calendar
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.domain.model.content.misc.Duration
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.ui.common.util.AnimationUtils
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParamsWithClock
import se.tv4.tv4play.ui.common.widgets.labels.createMovieLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.live.views.LivePlayableCard

class LivePlayableViewHolder(
    val card: LivePlayableCard,
    val onItemClick: (PlayableAsset) -> Unit,
    val onToggleMute: () -> Unit,
    val playerSettingsStore: PlayerSettingsStore,
    val trackingManager: TrackingManager
) : LiveViewHolder(card.bindingRoot) {

    override fun release() {
        card.updateVolumeIcons()
    }

    override fun hideLoading() {
        setLoading(false)
    }

    /**
     * The loading flag changes nothing here: each call shows the cover and hides the mute toggle,
     * and no progress bar is touched, unlike the channel holder.
     */
    override fun setLoading(loading: Boolean) {
        card.binding.let { binding ->
            binding.coverLayout.setVisible(true)
            binding.muteToggle.setVisible(false)
        }
    }

    override fun getPlayerContainer(): FrameLayout {
        return card.playerContainer
    }

    override fun getPlayableAsset(): PlayableAsset {
        return card.playableAsset
    }

    /**
     * Undoes what setLoading set, fading the cover out and showing the mute toggle again.
     */
    override fun showCover() {
        card.binding.let { binding ->
            AnimationUtils.fadeOut(binding.coverLayout)
            binding.muteToggle.setVisible(true)
        }
    }

    /**
     * Can be called again on a recycled holder; each call replaces the card's callbacks and the
     * two click listeners, so nothing from the previous asset stays wired.
     */
    fun bind(playableAsset: PlayableAsset, panelMetaData: PanelMetaData?) {
        // Tracks the click on the panel item before forwarding it
        val dispatchEvent: (PlayableAsset) -> Unit = { asset ->
            panelMetaData?.let {
                trackingManager.trackEvent(it.createAssetMetaData(asset, null).toClickEvent())
            }
            onItemClick(asset)
        }
        with(card) {
            this.playerSettingsStore = this@LivePlayableViewHolder.playerSettingsStore
            this.playableAsset = playableAsset
            // The card gets the tracking wrapper, not the raw onItemClick, so clicks the card
            // raises itself are tracked too.
            this.onItemClick = dispatchEvent
            this.onToggleMute = this@LivePlayableViewHolder.onToggleMute
            // Each call returns a fresh Calendar, so the label builders read the time when they
            // call it, not the moment bind ran.
            val deferredValue = { Calendar.getInstance() }
            // There is no else branch: an asset of any other type gets no image, time text, title
            // or label, but the volume icons and listeners below are still set.
            when (playableAsset) {
                is Episode -> {
                    binding.let { binding ->
                        val context = binding.coverLayout.context
                        ImageRender.loadImage(
                            context,
                            binding.previewImage,
                            playableAsset.image16x9.url,
                            false
                        )
                        // A missing duration falls back to Duration(0, "0"), and a missing
                        // availableFrom reaches the formatter as null.
                        binding.durationText.text =
                            DateTimeUtils.formatTimeRangeWithDuration(
                                playableAsset.availableFrom?.calendar,
                                playableAsset.duration ?: Duration(0, "0")
                            )
                        // Episodes show the series title, not a title of their own.
                        binding.titleText.text = playableAsset.seriesTitle
                        binding.label.bindLabel(
                            createEpisodeLabelParamsWithClock(
                                playableAsset, deferredValue
                            )
                        )
                    }
                }
                is SportEvent -> {
                    binding.apply {
                        val context = coverLayout.context
                        ImageRender.loadImage(
                            context,
                            previewImage,
                            playableAsset.image.url,
                            false
                        )
                        // Sport events show the span from availableFrom to availableTo instead of
                        // a start plus duration; either end may be null.
                        durationText.text =
                            DateTimeUtils.formatTimeRange(
                                playableAsset.availableFrom?.calendar,
                                playableAsset.availableTo?.calendar
                            )
                        titleText.text = playableAsset.title
                        label.bindLabel(
                            createSportEventLabelParams(
                                playableAsset, deferredValue
                            )
                        )
                    }
                }
                is Movie -> {
                    binding.apply {
                        val context = coverLayout.context
                        ImageRender.loadImage(
                            context,
                            previewImage,
                            playableAsset.image.url,
                            false
                        )
                        durationText.text =
                            DateTimeUtils.formatTimeRangeWithDuration(
                                playableAsset.availableFrom?.calendar,
                                playableAsset.duration ?: Duration(0, "0")
                            )
                        titleText.text = playableAsset.title
                        label.bindLabel(
                            createMovieLabelParams(
                                playableAsset, deferredValue
                            )
                        )
                    }
                }
            }
            // Runs after the store and asset are set on the card; release calls the same method.
            updateVolumeIcons()
            binding.apply {
                muteToggle.setOnClickListener {
                    // Reads the card's onToggleMute when tapped, so a later reassignment on the
                    // card takes effect, and ?.invoke does nothing if that field is null.
                    this@with.onToggleMute?.invoke()
                }
                clickArea.setOnClickListener {
                    // Uses the asset captured in this bind and the same wrapper as card clicks, so
                    // taps on the click area are tracked the same way.
                    dispatchEvent(playableAsset)
                }
            }
        }
    }
}
