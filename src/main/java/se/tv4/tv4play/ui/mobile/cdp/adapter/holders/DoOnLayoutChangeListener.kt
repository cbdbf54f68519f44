/*
 * Acts as a one-shot layout listener for the movie header. On the first layout change of the view
 * it is attached to, it removes itself and decodes a blur-hash render of the header image. The
 * result is stored in the holder's blurHashWrapper, so the next decode can clear it.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellCdpSeriesMovieHeaderBinding

class DoOnLayoutChangeListener(
    private val holder: MovieHeaderViewHolder,
    private val binding: CellCdpSeriesMovieHeaderBinding,
    private val thumbnail: ImageWithMeta,
    private val blurHashImage: ImageWithMeta
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removing the listener first stops later layout passes from starting another decode.
        v.removeOnLayoutChangeListener(this)
        // A rebound holder may still hold the wrapper from its previous item, so that wrapper is
        // cleared before being replaced.
        holder.blurHashWrapper?.clear()
        holder.blurHashWrapper =
            ImageRender.decodeBlurHash(
                holder.itemView.context,
                binding.image,
                thumbnail.url,
                ImageRender.BlurHashSpecs(blurHashImage.blurHash, 4)
            )
    }
}
