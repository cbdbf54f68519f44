package se.tv4.tv4play.api.clientgateway.impl.mappers

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.poll.PollLiveTrigger
import se.tv4.tv4play.domain.model.content.poll.PollStatus
import se.tv4.tv4play.domain.util.DateTimeUtils

/**
 * Parse a poll trigger from a timestamp and a deadline in milliseconds
 */
fun toPollLiveTrigger(deadlineMs: Int, timestamp: String, pollId: String): PollLiveTrigger? =
    // A blank or unparsable timestamp gives null.
    DateTimeUtils.parseCalendar(timestamp)?.let { triggerTime ->
        PollLiveTrigger(
            pollId = pollId,
            triggerTime = triggerTime,
            expirationTime = (triggerTime.clone() as Calendar).also { calendar ->
                // Expiration is trigger time plus deadlineMs. For example, a trigger at
                // 12:00:00.000 with deadlineMs 30000 expires at 12:00:30.000.
                calendar.add(Calendar.MILLISECOND, deadlineMs)
            },
        )
    }

/**
 * A status the client does not know counts as complete, so no vote is offered for it.
 */
fun se.tv4.tv4play.gatewayapi.graphql.type.PollStatus.toPollStatus(): PollStatus =
    when (this) {
        se.tv4.tv4play.gatewayapi.graphql.type.PollStatus.ACTIVE -> PollStatus.ACTIVE
        else -> PollStatus.COMPLETE
    }
