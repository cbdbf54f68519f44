/*
 * Handles taps on an episode cell. Kind 0 starts playback by episode id. Any other kind flips the
 * item's expanded flag and shows or hides the detail views to match.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import androidx.core.view.isVisible
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem

// kind 0 starts playback, any other kind toggles the expanded details of the episode.
class EpisodeClickListener(
    private val holder: EpisodeViewHolder,
    private val episode: CdpPageItem.EpisodeItem,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> holder.onStartPlayback(episode.id)

            else -> {
                // The flag is stored on the item rather than on the holder, and it is flipped
                // first so the views below read the new value.
                episode.descriptionExpanded = !episode.descriptionExpanded
                val binding = holder.binding
                val data = episode.episode
                if (data != null) {
                    val description = data.displayTitle
                    // Description visibility changes only when displayTitle has text.
                    if (!description.isNullOrEmpty()) {
                        binding.description.setVisible(episode.descriptionExpanded)
                    }
                }
                if (data?.playableUntil != null) {
                    binding.availableUntil.setVisible(episode.descriptionExpanded)
                }
                holder.updateParentalRating(episode)
                // The chevron follows the description view's actual visibility, not the flag, so
                // it stays pointing down if the description is never shown.
                binding.chevron?.setImageResource(
                    if (binding.description.isVisible) R.drawable.ic_chevron_up_grey else R.drawable.ic_chevron_down_grey
                )
            }
        }
    }
}
