/*
 * Maps a service message DTO to the domain model and drops the message when its update time cannot
 * be parsed.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.api.messages.dtos.ServiceMessageDto
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.domain.model.message.ServiceMessageLevel
import se.tv4.tv4play.domain.model.message.ServiceMessageMode
import se.tv4.tv4play.domain.util.DateTimeUtils

import timber.log.Timber

/**
 * Returns null instead of throwing, so a caller mapping a list has to filter out nulls.
 */
fun ServiceMessageDto.toServiceMessage(): ServiceMessage? {
    val parsedCalendar = DateTimeUtils.parseCalendar(updatedAt)
    return if (parsedCalendar == null) {
        // The exception is created only so the log shows the unparseable value.
        Timber.w(Exception("Failed to parse $updatedAt"), "Failed to map service message $id")
        null
    } else {
        // Level and mode are compared in upper case. For example, "severe" gives SEVERE, while
        // null or "info" gives ATTENTION. Null content becomes empty text.
        ServiceMessage(
            updatedAt = parsedCalendar,
            level = when (level?.uppercase()) {
                "SEVERE" -> ServiceMessageLevel.SEVERE
                // Default to the less severe level.
                else -> ServiceMessageLevel.ATTENTION
            },
            text = content ?: "",
            url = link?.url,
            urlText = link?.text,
            mode = when (mode?.uppercase()) {
                "FALLBACK" -> ServiceMessageMode.FALLBACK
                // Default to regular.
                else -> ServiceMessageMode.REGULAR
            }
        )
    }
}
