/*
 * Records, for each user and poll, when an elimination poll trigger was last consumed, in the
 * elimination_trigger_consumption table. Inserts run inside a transaction and bind userId, pollId
 * and a Calendar that DateConverter turns into a long. Lookups select by both ids and turn the
 * stored long back into a Calendar with the same converter. A lookup with no matching row returns
 * null.
 */
package se.tv4.tv4play.api.storage.impl.polls.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import se.tv4.tv4play.api.storage.impl.polls.converters.DateConverter
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import java.util.Calendar

@Suppress("ktlint")
internal class EliminationPollTriggerConsumptionDao_Impl(__db: RoomDatabase) :
    EliminationPollTriggerConsumptionDao {
    private val __db: RoomDatabase

    private val __insertionAdapterOfEliminationPollTriggerConsumptionEntity:
        EntityInsertionAdapter<EliminationPollTriggerConsumptionEntity>

    /**
     * The insert adapter and the read path share this one converter, so writes and reads use the
     * same timestamp encoding.
     */
    private val __dateConverter: DateConverter = DateConverter()

    init {
        this.__db = __db
        this.__insertionAdapterOfEliminationPollTriggerConsumptionEntity =
            object :
                EntityInsertionAdapter<EliminationPollTriggerConsumptionEntity>(__db) {
                // OR REPLACE overwrites a row that conflicts on a unique key. Recording
                // consumption again for the same user and poll therefore updates lastConsumedAt
                // instead of failing.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `elimination_trigger_consumption` (`userId`,`pollId`,`lastConsumedAt`) VALUES (?,?,?)"

                override fun bind(
                    statement: SupportSQLiteStatement,
                    entity: EliminationPollTriggerConsumptionEntity,
                ) {
                    if (entity.userId == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindString(1, entity.userId)
                    }
                    if (entity.pollId == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindString(2, entity.pollId)
                    }
                    // Placeholders 1 to 3 follow the column order userId, pollId, lastConsumedAt.
                    // The date is bound as the long that DateConverter returns.
                    val _tmp: Long = __dateConverter.dateToTimestamp(entity.lastConsumedAt)
                    statement.bindLong(3, _tmp)
                }
            }
    }

    override fun getByUserIdAndPollId(
        userId: String?,
        pollId: String?,
    ): EliminationPollTriggerConsumptionEntity? {
        val _sql: String =
            "SELECT * FROM elimination_trigger_consumption where userId = ? AND pollId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        // A null id is bound as SQL NULL. Because = never matches NULL in SQL, such a lookup finds
        // no row and returns null.
        if (userId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, userId)
        }
        if (pollId == null) {
            _statement.bindNull(2)
        } else {
            _statement.bindString(2, pollId)
        }
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPollId: Int = getColumnIndexOrThrow(_cursor, "pollId")
            val _columnIndexOfLastConsumedAt: Int = getColumnIndexOrThrow(_cursor, "lastConsumedAt")
            val _result: EliminationPollTriggerConsumptionEntity?
            if (_cursor.moveToFirst()) {
                // Both columns are NOT NULL in the table.
                val _tmpUserId: String = _cursor.getString(_columnIndexOfUserId)
                val _tmpPollId: String = _cursor.getString(_columnIndexOfPollId)
                val _tmp: Long = _cursor.getLong(_columnIndexOfLastConsumedAt)
                // If the converter gives null for the stored long, the read throws
                // IllegalStateException instead of building an entity with no date.
                val _tmpLastConsumedAt: Calendar = __dateConverter.fromTimestamp(_tmp)
                    ?: error("Expected NON-NULL 'java.util.Calendar', but it was NULL.")
                _result =
                    EliminationPollTriggerConsumptionEntity(_tmpUserId, _tmpPollId, _tmpLastConsumedAt)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closing and releasing in finally frees the cursor and returns the pooled statement
            // even when a read or the date conversion throws.
            _cursor.close()
            _statement.release()
        }
    }

    override fun insert(entity: EliminationPollTriggerConsumptionEntity) {
        __db.assertNotSuspendingTransaction()
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // insert back and leaves no partial change.
        __db.beginTransaction()
        try {
            __insertionAdapterOfEliminationPollTriggerConsumptionEntity.insert(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }
}
