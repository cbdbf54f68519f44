/*
 * Stores and reads a per-user flag, shouldOpenAutomatically, in the elimination_poll_preference
 * table. Writes go through an EntityInsertionAdapter built once in init and run inside a
 * transaction. Reads run one parameterized SELECT by userId, either once on the calling thread or
 * as a Flow that re-runs the query when the table changes. Both read paths map only the first
 * cursor row to an entity and return null when no row matches.
 */
package se.tv4.tv4play.api.storage.impl.polls.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.api.storage.impl.AppDatabase
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import java.util.concurrent.Callable

internal class EliminationPollPreferenceDao_Impl(__db: AppDatabase) :
    EliminationPollPreferenceDao {
    private val __db: RoomDatabase

    /**
     * Built once in init and used by every insert call, with bind filling the placeholders for
     * each entity.
     */
    private val __insertionAdapterOfEliminationPollPreferenceEntity:
        EntityInsertionAdapter<EliminationPollPreferenceEntity>

    init {
        this.__db = __db
        this.__insertionAdapterOfEliminationPollPreferenceEntity =
            object :
                EntityInsertionAdapter<EliminationPollPreferenceEntity>(__db) {
                // On a unique or primary key conflict, OR REPLACE deletes the old row and writes
                // the new one, so saving a preference again overwrites the earlier value.
                override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `elimination_poll_preference` (`userId`,`shouldOpenAutomatically`) VALUES (?,?)"

                override fun bind(
                    statement: SupportSQLiteStatement,
                    entity: EliminationPollPreferenceEntity,
                ) {
                    // Placeholder indexes are 1-based and follow the column order in createQuery:
                    // 1 is userId and 2 is shouldOpenAutomatically. A null userId is bound as SQL
                    // NULL.
                    if (entity.userId == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindString(1, entity.userId)
                    }
                    // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for
                    // false. Both read paths turn any non-zero value back into true.
                    val _tmp: Int = if (entity.shouldOpenAutomatically) 1 else 0
                    statement.bindLong(2, _tmp.toLong())
                }
            }
    }

    override fun insert(entity: EliminationPollPreferenceEntity) {
        // Room throws here if the call is made inside a suspending transaction. This method
        // blocks, and PollStoreImpl reaches it through withContext.
        __db.assertNotSuspendingTransaction()
        // The transaction makes the insert all-or-nothing. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the change back,
        // leaving the table as it was.
        __db.beginTransaction()
        try {
            __insertionAdapterOfEliminationPollPreferenceEntity.insert(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun observeByUserId(userId: String?): Flow<EliminationPollPreferenceEntity?> {
        val _sql: String = "SELECT * FROM elimination_poll_preference where userId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (userId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, userId)
        }
        // The callable runs once when the flow is collected, and again each time Room reports a
        // write to elimination_poll_preference. An insert through this DAO therefore pushes a
        // fresh value to collectors. Passing false means the query is not wrapped in a
        // transaction.
        return CoroutinesRoom.createFlow(
            __db,
            false,
            arrayOf<String>("elimination_poll_preference"),
            object : Callable<EliminationPollPreferenceEntity?> {
                override fun call(): EliminationPollPreferenceEntity? {
                    val _cursor: Cursor =
                        query(__db, _statement, false)
                    try {
                        // getColumnIndexOrThrow throws when the column is missing from the result.
                        // A schema without these columns fails at once instead of reading wrong
                        // indexes.
                        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                        val _columnIndexOfShouldOpenAutomatically: Int =
                            getColumnIndexOrThrow(_cursor, "shouldOpenAutomatically")
                        val _result: EliminationPollPreferenceEntity?
                        if (_cursor.moveToFirst()) {
                            val _tmpUserId: String?
                            if (_cursor.isNull(_columnIndexOfUserId)) {
                                _tmpUserId = null
                            } else {
                                _tmpUserId = _cursor.getString(_columnIndexOfUserId)
                            }
                            val _tmpShouldOpenAutomatically: Boolean
                            val _tmp: Int = _cursor.getInt(_columnIndexOfShouldOpenAutomatically)
                            _tmpShouldOpenAutomatically = _tmp != 0
                            _result =
                                EliminationPollPreferenceEntity(
                                    _tmpUserId,
                                    _tmpShouldOpenAutomatically,
                                )
                        } else {
                            _result = null
                        }
                        return _result
                    } finally {
                        // The cursor is closed on every run, but the statement stays acquired
                        // because later re-runs of the callable bind and query it again.
                        _cursor.close()
                    }
                }

                // The query is released once the callable itself is collected
                fun finalize() {
                    _statement.release()
                }
            },
        )
    }

    /**
     * Runs the same query as observeByUserId, but only once and on the calling thread. For that
     * reason the statement is released in finally rather than kept.
     */
    override fun getByUserId(userId: String?): EliminationPollPreferenceEntity? {
        val _sql: String = "SELECT * FROM elimination_poll_preference where userId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        if (userId == null) {
            _statement.bindNull(1)
        } else {
            _statement.bindString(1, userId)
        }
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false)
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfShouldOpenAutomatically: Int =
                getColumnIndexOrThrow(_cursor, "shouldOpenAutomatically")
            val _result: EliminationPollPreferenceEntity?
            if (_cursor.moveToFirst()) {
                val _tmpUserId: String?
                if (_cursor.isNull(_columnIndexOfUserId)) {
                    _tmpUserId = null
                } else {
                    _tmpUserId = _cursor.getString(_columnIndexOfUserId)
                }
                val _tmpShouldOpenAutomatically: Boolean
                val _tmp: Int = _cursor.getInt(_columnIndexOfShouldOpenAutomatically)
                _tmpShouldOpenAutomatically = _tmp != 0
                _result =
                    EliminationPollPreferenceEntity(
                        _tmpUserId,
                        _tmpShouldOpenAutomatically,
                    )
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            // Release comes after the cursor is closed and happens even if mapping throws,
            // returning the query object to Room's pool.
            _statement.release()
        }
    }
}
