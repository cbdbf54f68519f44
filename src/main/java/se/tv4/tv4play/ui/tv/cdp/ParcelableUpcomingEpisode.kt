package se.tv4.tv4play.ui.tv.cdp

import android.os.Parcelable
import java.util.Calendar
import kotlinx.parcelize.Parcelize
import se.tv4.tv4play.domain.model.content.misc.Upsell

/**
 * A series' upcoming episode as handed from the program page to [CdpMoreEpisodesActivity].
 * [isLive] is true when the user's package includes the episode (no upsell).
 */
@Parcelize
data class ParcelableUpcomingEpisode(
    val id: String,
    val title: String,
    val seriesTitle: String?,
    val seasonTitle: String?,
    val image: String?,
    val airtimeText: String?,
    val airtime: Calendar?,
    val isLive: Boolean,
    val upsell: Upsell?,
    val synopsis: String?,
    val channelName: String?,
) : Parcelable {
    /** Title of the upsell row: the series title, or the episode title without one. */
    val upsellTitle: String
        get() = seriesTitle ?: title
}
