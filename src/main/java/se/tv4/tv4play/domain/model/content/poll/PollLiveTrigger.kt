package se.tv4.tv4play.domain.model.content.poll

import java.util.Calendar

/** When a poll opens during a live broadcast and when that opening expires. */
data class PollLiveTrigger(
    val pollId: String,
    val triggerTime: Calendar,
    val expirationTime: Calendar,
) {
    /** The same window under the names the TV and phone voting view models read. */
    val start: Calendar get() = triggerTime
    val end: Calendar get() = expirationTime
    val manualOpenDate: Calendar get() = triggerTime
    val automaticCloseDate: Calendar get() = expirationTime
}
