/*
 * Room access to a user's elimination poll preference row, both as a live stream and as a one-shot
 * read.
 */
package se.tv4.tv4play.api.storage.impl.polls.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity

@Dao
interface EliminationPollPreferenceDao {
    /**
     * userId is the primary key, so inserting for a known user overwrites that user's row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: EliminationPollPreferenceEntity)

    /**
     * Emits null while the user has no row, and Room emits again whenever the table changes.
     */
    @Query("SELECT * FROM elimination_poll_preference where userId = :userId")
    fun observeByUserId(userId: String?): Flow<EliminationPollPreferenceEntity?>

    @Query("SELECT * FROM elimination_poll_preference where userId = :userId")
    fun getByUserId(userId: String?): EliminationPollPreferenceEntity?
}
