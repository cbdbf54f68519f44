/*
 * Describes the metadata of a playable asset and decides whether it is available at a given
 * moment. isAvailableAt turns the from/to DateTime values into Calendars and hands them to the
 * companion check. That check compares epoch milliseconds against a clock that the caller passes
 * in as a function.
 */
package se.tv4.tv4play.domain.model.content.playable

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

interface PlayableAsset : Asset {
    val title: String
    val image: ImageWithMeta
    val availableFrom: DateTime?
    val availableTo: DateTime?
    val publishedAt: DateTime?
    val isTimeRestricted: Boolean
    val isGeoRestricted: Boolean
    val parentalRating: ParentalRating?
    val isLive: Boolean
    val isDownloadable: Boolean
    val isFree: Boolean

    fun isAvailableAt(provideUtcNow: () -> Calendar): Boolean {
        return isWithinAvailabilityWindow(
            isTimeRestricted = isTimeRestricted,
            availableFrom = this.availableFrom?.calendar,
            availableTo = this.availableTo?.calendar,
            provideUtcNow = provideUtcNow,
        )
    }

    companion object {
        fun isWithinAvailabilityWindow(
            isTimeRestricted: Boolean,
            availableFrom: Calendar?,
            availableTo: Calendar?,
            provideUtcNow: () -> Calendar,
        ): Boolean {
            // An asset that is not time restricted, or has no start, counts as unavailable, and
            // the clock is never read in that case.
            if (!isTimeRestricted || availableFrom == null) {
                return false
            }

            val now = provideUtcNow()
            // The start is inclusive: with from=1000 and now=1000, this is true.
            val isAfterAvailableFrom = now.timeInMillis >= availableFrom.timeInMillis
            // A null end leaves the window open, and the end is exclusive: with to=2000 and
            // now=2000, the result is false.
            val isBeforeAvailableTo = (availableTo == null) || now.timeInMillis < availableTo.timeInMillis

            return isAfterAvailableFrom && isBeforeAvailableTo
        }
    }
}
