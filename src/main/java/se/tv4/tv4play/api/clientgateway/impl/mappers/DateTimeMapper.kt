/*
 * Converts a date-time fragment into the domain DateTime. It keeps the readable strings and the
 * ISO string alongside a calendar parsed from that ISO string.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.gatewayapi.graphql.fragment.DateTime as DateTimeDto

fun DateTimeDto.toDateTime(): DateTime? {
    val calendar =
        DateTimeUtils.parseCalendar(
            isoString,
        )

    // When parseCalendar returns null, the whole conversion returns null, so callers never get a
    // DateTime without a calendar.
    if (calendar == null) {
        return null
    }

    return DateTime(
        readableDateTime,
        readableDate,
        isoString,
        calendar,
    )
}
