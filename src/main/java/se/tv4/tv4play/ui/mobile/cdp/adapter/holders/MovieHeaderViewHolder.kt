/*
 * Binds the movie header cell: the blurred main image, logos, title, metadata line, label,
 * editorial info, progress bar, and the play, start-over, trailer and favourite buttons. The
 * header image is decoded by a DoOnLayoutChangeListener that is added on every bind and writes its
 * result to blurHashWrapper. Button taps go to MovieHeaderClickListener, with code 0 for upsell, 1
 * for play, 2 for start-over and 3 for favourite. The trailer button goes to CdpClickHandler
 * instead.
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
import se.tv4.tv4play.ui.common.widgets.labels.createMovieLabelParams
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageAdapterCallbacks
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpPageCallbacks
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

class MovieHeaderViewHolder(
    val onPlayCallback: CdpPageCallbacks,
    val onPlayTrailerCallback: CdpPageAdapterCallbacks,
    val onToggleFavoriteCallback: (String) -> Unit,
    val onOpenUpsellMessage: (String?) -> Unit,
    val isLoggedInCallback: () -> Boolean,
    view: View
) : RecyclerView.ViewHolder(view) {
    val binding: CellCdpSeriesMovieHeaderBinding = CellCdpSeriesMovieHeaderBinding.bind(view)

    /**
     * Holds the current blur-hash render. It is written by DoOnLayoutChangeListener, which clears
     * the old value before replacing it.
     */
    var blurHashWrapper: BlurHashWrapper? = null

    fun bind(item: CdpPageItem.MovieHeaderItem) {
        val movie = item.movie
        val context = itemView.context

        // The header image is decoded once the image view has its size.
        binding.image.addOnLayoutChangeListener(
            DoOnLayoutChangeListener(this, binding, movie.images.main16x9, movie.images.main16x9)
        )
        // Requests a layout pass so the listener added above gets a callback even when the view's
        // size stays the same.
        binding.image.requestLayout()
        ImageRender.loadImage(context, binding.programLogo, movie.images.logo?.url)
        ImageRender.loadImage(context, binding.brandedLogo, movie.images.brandLogo?.url)

        binding.title.text = movie.title
        binding.contentDescriptionMetadataYear.setTextOrGone(movie.productionYear)
        // An empty genre list joins to an empty string, which setTextOrGone treats as blank and
        // hides.
        binding.contentDescriptionMetadataGenres.setTextOrGone(movie.genres.joinToString(", "))
        binding.contentDescriptionMetadataCountry.setTextOrGone(movie.productionCountries.joinToString(", ") { it.name })
        // A movie has no season count, so this view is always gone.
        binding.contentDescriptionMetadataSeasonsNumber.setTextOrGone(null)
        binding.contentDescriptionMetadataRating.hide()
        binding.contentDescriptionMetadataRating.applyAgeRule(movie.parentalRating)

        binding.label.bindLabel(createMovieLabelParams(movie, DateTimeUtils::gmtCalendar))
        // Editorial text that is null or blank counts as absent and hides the label.
        movie.editorialInfo?.takeIf { it.isNotBlank() }?.let {
            binding.editorialInfoLabel.show()
            binding.editorialInfoLabel.showInfo(it)
        } ?: binding.editorialInfoLabel.hide()

        // Without progressPercent the bar is hidden; otherwise the percent is set directly as the
        // bar's progress.
        movie.progressPercent?.let {
            binding.progress.progress = it
            binding.progress.show()
        } ?: binding.progress.hide()

        // Without access the play button offers the upsell of the movie's tier instead.
        if (!movie.hasAccess && movie.upsell.hasUpsellContent()) {
            binding.playButton.text = context.getString(R.string.cdp__upsell_banner)
            binding.playButton.setOnClickListener(MovieHeaderClickListener(item, this, 0))
            binding.startoverButton.hide()
        } else {
            // A missing humanCallToAction falls back to the generic play label.
            binding.playButton.text = movie.humanCallToAction ?: context.getString(R.string.general__play_cta)
            binding.playButton.setOnClickListener(MovieHeaderClickListener(item, this, 1))
            // Start-over shows only when it is enabled for the movie, but its listener is set
            // either way.
            binding.startoverButton.setVisible(movie.isStartOverEnabled)
            binding.startoverButton.setOnClickListener(MovieHeaderClickListener(item, this, 2))
        }

        val trailer = movie.trailer
        binding.playTrailerButton.setVisible(trailer != null)
        if (trailer != null) {
            binding.playTrailerButton.setOnClickListener(CdpClickHandler(2, this, trailer))
        }

        // Shown only while isLoggedInCallback returns true, checked on each bind. A null
        // isFavorite gets the not-favourite icon.
        binding.addRemoveFavoriteButton.setVisible(isLoggedInCallback())
        binding.addRemoveFavoriteButton.setImageResource(
            if (item.isFavorite == true) R.drawable.ic_cdp_is_favorite_true else R.drawable.ic_cdp_is_favorite_false
        )
        binding.addRemoveFavoriteButton.setOnClickListener(MovieHeaderClickListener(item, this, 3))
    }

    companion object {
        /**
         * Sets the text even when it is null or blank, then makes the view GONE for such text and
         * VISIBLE otherwise. For example, "  " is set but not shown.
         */
        @JvmStatic
        fun TextView.setTextOrGone(text: String?) {
            setText(text)
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
