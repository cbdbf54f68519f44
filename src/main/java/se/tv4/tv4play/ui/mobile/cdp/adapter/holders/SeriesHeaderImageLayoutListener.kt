/*
 * Decodes the series header image only after a layout pass has run on the image view. The
 * resulting BlurHashWrapper goes into the holder's shared backgroundBlurHash field, so the next
 * decode can clear it first.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

// Renders the header image once the view has been laid out, replacing any previous blur hash.
class SeriesHeaderImageLayoutListener(
    private val holder: SeriesHeaderViewHolder,
    private val binding: CellCdpSeriesMovieHeaderBinding,
    private val imageWithMeta: ImageWithMeta
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Detaching on the first call makes each registration fire once, because bind adds a new
        // listener every time.
        v.removeOnLayoutChangeListener(this)
        // Clears the wrapper of the previously bound image before it is replaced.
        holder.backgroundBlurHash?.clear()
        holder.backgroundBlurHash =
            ImageRender.decodeBlurHash(
                holder.itemView.context,
                binding.image,
                imageWithMeta.url,
                ImageRender.BlurHashSpecs(
                    blurHashString = imageWithMeta.blurHash,
                    blurHashFactor = 4,
                )
            )
    }
}
