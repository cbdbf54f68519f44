package se.tv4.tv4play.domain.model.content.poll

import java.util.Calendar

/** When a poll opens during a live broadcast and when that opening expires. */
data class PollLiveTrigger(
    val pollId: String,
    val triggerTime: Calendar,
    val expirationTime: Calendar,
)
