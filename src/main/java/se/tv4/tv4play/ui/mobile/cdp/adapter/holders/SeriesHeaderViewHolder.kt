/*
 * Binds a series header cell: background image, logos, title, metadata rows, label, editorial
 * info, progress bar, and the play, start-over, trailer and favourite buttons. The image is
 * decoded later by SeriesHeaderImageLayoutListener, which shares backgroundBlurHash with this
 * holder. The click listeners made in bind are built with this holder rather than with the
 * callbacks, and the callbacks are internal.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R
import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.labels.bindLabel
import se.tv4.tv4play.ui.common.widgets.labels.createSeriesLabelParams
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageCallbacks
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.MovieHeaderViewHolder.Companion.setTextOrGone
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

class SeriesHeaderViewHolder(
    internal val onPlayCallback: CdpPageCallbacks,
    internal val onPlayTrailerCallback: CdpPageAdapterCallbacks,
    internal val onToggleFavoriteCallback: (String) -> Unit,
    internal val onOpenUpsellMessage: (String?) -> Unit,
    private val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view) {

    val binding = CellCdpSeriesMovieHeaderBinding.bind(view)
    /**
     * Wrapper from the last decoded background, kept here so the layout listener can clear it
     * before decoding the next image; it stays null until the first layout after a bind.
     */
    var backgroundBlurHash: BlurHashWrapper? = null

    fun bind(item: CdpPageItem.SeriesHeaderItem) {
        val series = item.series
        val context = itemView.context

        binding.image.addOnLayoutChangeListener(SeriesHeaderImageLayoutListener(this, binding, series.images.main16x9))
        // Forces a layout pass so the listener fires even when a recycled view keeps its old size.
        binding.image.requestLayout()
        ImageRender.loadImage(context, binding.programLogo, series.images.logo?.url)
        ImageRender.loadImage(context, binding.brandedLogo, series.images.brandLogo?.url)

        binding.title.text = series.title
        // Year and country always get null for a series; genres are joined with a comma, so an
        // empty genre list gives an empty string.
        binding.contentDescriptionMetadataYear.setTextOrGone(null)
        binding.contentDescriptionMetadataCountry.setTextOrGone(null)
        binding.contentDescriptionMetadataGenres.setTextOrGone(series.genres.joinToString(", "))
        // The count is passed twice, once to choose the plural form and once as the format
        // argument, so 1 and 3 select different strings.
        binding.contentDescriptionMetadataSeasonsNumber.setTextOrGone(
            context.resources.getQuantityString(
                R.plurals.general__number_of_seasons,
                series.numberOfAvailableSeasons,
                series.numberOfAvailableSeasons
            )
        )
        // The rating view is hidden before applyAgeRule runs, so showing it is left to that call
        // for the current rating.
        binding.contentDescriptionMetadataRating.hide()
        binding.contentDescriptionMetadataRating.applyAgeRule(series.parentalRating)

        binding.label.bindLabel(createSeriesLabelParams(series))
        // Null or blank editorial info reaches the elvis branch and hides the label.
        series.editorialInfo?.takeIf { it.isNotBlank() }?.let {
            binding.editorialInfoLabel.show()
            binding.editorialInfoLabel.showInfo(it)
        } ?: binding.editorialInfoLabel.hide()

        val suggestedEpisode = series.suggestedEpisode
        // With no suggested episode, or no progress on it, the bar is hidden; otherwise
        // progressPercent is used directly, so 40 sets the progress to 40.
        suggestedEpisode?.episode?.progressPercent?.let {
            binding.progress.progress = it
            binding.progress.show()
        } ?: binding.progress.hide()

        // Play starts the suggested episode; a series with an upsell and no playable suggestion
        // offers the upsell instead.
        if (suggestedEpisode == null && series.upsell.hasUpsellContent()) {
            binding.playButton.text = context.getString(R.string.cdp__upsell_banner)
            binding.playButton.setOnClickListener(SeriesHeaderClickListener(this, item, 0))
            binding.playButton.show()
            binding.startoverButton.hide()
        } else {
            // Uses the suggestion's own call to action when present, else the generic play text;
            // with no suggestion the button is hidden on the next line.
            binding.playButton.text = suggestedEpisode?.humanCallToAction ?: context.getString(R.string.general__play_cta)
            binding.playButton.setVisible(suggestedEpisode != null)
            binding.playButton.setOnClickListener(SuggestedEpisodeClickListener(suggestedEpisode, this, 0))
            binding.startoverButton.setVisible(suggestedEpisode?.isStartOverEnabled == true)
            binding.startoverButton.setOnClickListener(SuggestedEpisodeClickListener(suggestedEpisode, this, 1))
        }

        val trailer = series.trailer
        // The trailer button shows only when a trailer exists, and its listener is set only in
        // that case.
        binding.playTrailerButton.setVisible(trailer != null)
        if (trailer != null) {
            binding.playTrailerButton.setOnClickListener(CdpClickHandler(3, this, trailer))
        }

        // Visibility is checked against login at each bind; a null isFavorite gets the
        // not-favourite icon.
        binding.addRemoveFavoriteButton.setVisible(isLoggedInCallback())
        binding.addRemoveFavoriteButton.setImageResource(
            if (item.isFavorite == true) R.drawable.ic_cdp_is_favorite_true else R.drawable.ic_cdp_is_favorite_false
        )
        binding.addRemoveFavoriteButton.setOnClickListener(SeriesHeaderClickListener(this, item, 1))
    }
}
