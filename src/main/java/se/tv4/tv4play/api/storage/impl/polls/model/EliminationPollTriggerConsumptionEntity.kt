/*
 * Room row recording when a user last consumed a poll's elimination trigger; the composite key
 * allows one row per user-poll pair.
 */
package se.tv4.tv4play.api.storage.impl.polls.model

import androidx.room.Entity
import java.util.Calendar

@Entity(primaryKeys = ["userId", "pollId"])
data class EliminationPollTriggerConsumptionEntity(
    val userId: String,
    val pollId: String,
    val lastConsumedAt: Calendar
)
