/*
 * Starts playback of the suggested episode through the series header holder's play callback,
 * choosing the boolean by kind.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter.holders

import android.view.View
import se.tv4.tv4play.domain.model.content.series.SuggestedEpisode

// kind 0 passes false to the playback callback, any other kind passes true.
class SuggestedEpisodeClickListener(
    private val suggestedEpisode: SuggestedEpisode?,
    private val holder: SeriesHeaderViewHolder,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // If the suggestion, its episode or the id is missing, the click does nothing.
            0 -> suggestedEpisode?.episode?.id?.let { holder.onPlayCallback(it, false) }

            else -> suggestedEpisode?.episode?.id?.let { holder.onPlayCallback(it, true) }
        }
    }
}
