/*
 * Room reads and replacing inserts for one user's trigger consumption record of a given poll.
 */
package se.tv4.tv4play.api.storage.impl.polls.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity

@Dao
interface EliminationPollTriggerConsumptionDao {
    /**
     * Returns null when no row matches both ids; it is a blocking call, so it must run off the
     * main thread.
     */
    @Query("SELECT * FROM elimination_trigger_consumption where userId = :userId AND pollId = :pollId")
    fun getByUserIdAndPollId(userId: String?, pollId: String?): EliminationPollTriggerConsumptionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: EliminationPollTriggerConsumptionEntity)
}
