/*
 * Binds the sport event header cell: the background image, decoded after layout through
 * SportEventHeaderImageLayoutListener, the logo, label, title and a joined metadata line, plus a
 * play button and an optional start-over button. The play button offers either the upsell or
 * playback. Each button click goes through SportEventHeaderClickListener, built with this holder,
 * the item and a distinct number, and the callbacks are internal.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R
import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createSportEventLabelParams
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpSportEventHeaderBinding

class SportEventHeaderViewHolder(
    internal val onPlay: CdpPageAdapterCallbacks,
    internal val onPlayFromStart: CdpPageAdapterCallbacks,
    internal val onOpenUpsellMessage: (String?) -> Unit,
    private val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view){

    val binding = CellCdpSportEventHeaderBinding.bind(view)
    /**
     * Set and cleared only by SportEventHeaderImageLayoutListener, which replaces it once per bind
     * after layout.
     */
    var backgroundBlurHash: BlurHashWrapper? = null

    fun bind(item: CdpPageItem.SportEventHeaderItem) {
        val sportEvent = item.sportEvent
        // The outer item carries images, title, access and upsell; the inner event carries
        // metadata, call to action and start-over.
        val event = sportEvent.sportEvent
        val context = itemView.context

        binding.image.addOnLayoutChangeListener(SportEventHeaderImageLayoutListener(this, binding, sportEvent.images.main16x9))
        // Forces a layout so the new listener runs even when the view size is unchanged.
        binding.image.requestLayout()
        ImageRender.loadImage(context, binding.programLogo, sportEvent.images.logo?.url)

        // The calendar source is passed as a function reference, not a ready calendar value.
        binding.label.bindLabel(createSportEventLabelParams(sportEvent, DateTimeUtils::gmtCalendar))
        binding.title.text = sportEvent.title
        // Null parts are dropped before joining, so with only genre and arena set the line reads
        // "genre • arena"; if all four are null it is empty and hidden.
        setTextOrHide(
            binding.metadata,
            listOfNotNull(event.genre, event.league, event.round, event.arena).joinToString(" • ")
        )

        // Without access the play button offers the upsell of the event's tier instead.
        if (!sportEvent.isFree && sportEvent.upsell.hasUpsellContent()) {
            binding.playButton.text = context.getString(R.string.cdp__upsell_banner)
            binding.playButton.setOnClickListener(SportEventHeaderClickListener(this, item, 0))
            binding.startoverButton.hide()
        } else {
            // Falls back to the generic play text when the event has no call to action.
            binding.playButton.text = event.humanCallToAction ?: context.getString(R.string.general__play_cta)
            binding.playButton.setOnClickListener(SportEventHeaderClickListener(this, item, 1))
            // Start-over shows only when the event allows it, though its listener is set either
            // way.
            binding.startoverButton.setVisible(event.isStartOverEnabled)
            binding.startoverButton.setOnClickListener(SportEventHeaderClickListener(this, item, 2))
        }
    }

    companion object {
        /**
         * The text is assigned even when hiding, so a blank value still replaces old text; null,
         * "" and "  " all hide the view.
         */
        fun setTextOrHide(view: TextView, text: String?) {
            view.text = text
            view.setVisible(!text.isNullOrBlank())
        }
    }
}
