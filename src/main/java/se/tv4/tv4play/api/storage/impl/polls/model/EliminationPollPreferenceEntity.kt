package se.tv4.tv4play.api.storage.impl.polls.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per user: whether the elimination poll opens by itself when voting starts.
 */
@Entity(tableName = "elimination_poll_preference")
data class EliminationPollPreferenceEntity(
    @PrimaryKey val userId: String?,
    val shouldOpenAutomatically: Boolean
)
