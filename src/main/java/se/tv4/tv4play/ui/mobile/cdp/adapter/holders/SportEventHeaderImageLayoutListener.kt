/*
 * Defers decoding the sport event background until the image view has been laid out. It then
 * stores the decoder's BlurHashWrapper on the holder, where the next decode finds it and clears
 * it.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View

import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4playtab.databinding.CellCdpSportEventHeaderBinding

// Renders the background image once the view has been laid out, replacing any previous blur hash.
class SportEventHeaderImageLayoutListener(
    private val holder: SportEventHeaderViewHolder,
    private val binding: CellCdpSportEventHeaderBinding,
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
        // Removing itself keeps this to one decode per bind, since bind registers a fresh listener
        // each time.
        v.removeOnLayoutChangeListener(this)
        // This is null on a holder's first bind, so nothing is cleared then.
        holder.backgroundBlurHash?.clear()
        holder.backgroundBlurHash = ImageRender.decodeBlurHash(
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
