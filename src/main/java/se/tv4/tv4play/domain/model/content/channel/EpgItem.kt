package se.tv4.tv4play.domain.model.content.channel

import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.util.DateTimeUtils
import java.util.Calendar

/** One broadcast in a channel's schedule, with the on-demand media it can be watched as, if any. */
data class EpgItem(
    val id: String,
    val title: String,
    val synopsis: Synopsis,
    val start: Calendar?,
    val end: Calendar?,
    val type: EpgItemType,
    val banner: ImageImpl,
    val media: PlayableAsset?,
) {
    /** No media: not on demand; media not yet available: later; otherwise now. */
    val vodType: EpgVodType
        get() {
            val media = media ?: return EpgVodType.UNAVAILABLE
            val availableFrom = media.availableFrom?.calendar
            return if (availableFrom != null && availableFrom.timeInMillis > System.currentTimeMillis()) {
                EpgVodType.FUTURE
            } else {
                EpgVodType.AVAILABLE
            }
        }
}

/** True when [now] lies within the item's start (inclusive) and end (exclusive). */
fun EpgItem.isOnAir(now: Calendar = DateTimeUtils.gmtCalendar()): Boolean {
    val start = start ?: return false
    val end = end ?: return false
    return now.timeInMillis >= start.timeInMillis && now.timeInMillis < end.timeInMillis
}
