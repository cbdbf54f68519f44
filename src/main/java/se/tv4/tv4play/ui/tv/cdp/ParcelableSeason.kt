package se.tv4.tv4play.ui.tv.cdp

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A season of a series as handed from the program page to [CdpMoreEpisodesActivity].
 */
@Parcelize
data class ParcelableSeason(
    val seasonNumber: Int,
    val id: String,
    val title: String,
    val numberOfEpisodes: Int,
) : Parcelable
