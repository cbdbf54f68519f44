package se.tv4.tv4play.api.clientgateway.impl.mappers

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.domain.util.DateTimeUtils

/**
 * Parse a poll trigger from a timestamp and a deadline in milliseconds
 */
fun toPollLiveTrigger(deadlineMs: Int, timestamp: String, pollId: String): PollLiveTrigger? =
    timestamp.takeUnless(String::isBlank)?.let {
        // A blank timestamp gives null. The offset is normalized first, then the ISO offset format
        // is tried before the day format. A null parse result gives null.
        DateTimeUtils.parseFirstFormat(
            DateTimeUtils.normalizeOffset(it),
            DateTimeUtils.isoOffsetFormat.value,
            DateTimeUtils.dayFormat.value,
        )
    }?.let { date ->
        DateTimeUtils.createCalendar().also { calendar ->
            calendar.timeInMillis = date.time
        }
    }?.let { triggerTime ->
        PollLiveTrigger(
            pollId = pollId,
            triggerTime = triggerTime,
            expirationTime = DateTimeUtils.createCalendar().also { calendar ->
                calendar.timeInMillis = triggerTime.timeInMillis
                // Expiration is trigger time plus deadlineMs. For example, a trigger at
                // 12:00:00.000 with deadlineMs 30000 expires at 12:00:30.000.
                calendar.add(Calendar.MILLISECOND, deadlineMs)
            },
        )
    }
