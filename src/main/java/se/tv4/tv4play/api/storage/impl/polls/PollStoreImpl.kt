/*
 * Routes poll preference and trigger consumption reads and writes from the PollStore interface to
 * two DAOs taken from AppDatabase. Each suspend method wraps its blocking DAO call in withContext
 * on coroutineContext, so callers can use it from any dispatcher. The observing method instead
 * returns the DAO's Flow unchanged.
 */
package se.tv4.tv4play.api.storage.impl.polls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.impl.AppDatabase
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import kotlin.coroutines.CoroutineContext

/**
 * The DAO work runs in [coroutineContext] (Dispatchers.IO where Koin builds it).
 */
internal class PollStoreImpl
constructor(
    database: AppDatabase,
    private val coroutineContext: CoroutineContext,
) : PollStore {
    private val preferenceDao = database.eliminationPollPreferenceDao
    private val triggerConsumptionDao = database.eliminationPollTriggerConsumptionDao

    // There is no withContext here: the Flow is handed back as it is, and its query runs only once
    // a collector subscribes.
    override fun observePollPreference(userId: String): Flow<EliminationPollPreferenceEntity?> =
        preferenceDao.observeByUserId(userId)

    override suspend fun getPollPreference(userId: String): EliminationPollPreferenceEntity? =
        withContext(coroutineContext) { preferenceDao.getByUserId(userId) }

    // The DAO insert is an INSERT OR REPLACE, so a row that conflicts with a stored one on a
    // unique key replaces it instead of raising an error.
    override suspend fun upsertPollPreference(pollPreferenceEntity: EliminationPollPreferenceEntity) =
        withContext(coroutineContext) { preferenceDao.insert(pollPreferenceEntity) }

    override suspend fun getTriggerConsumption(
        userId: String,
        pollId: String,
    ): EliminationPollTriggerConsumptionEntity? =
        withContext(coroutineContext) {
            triggerConsumptionDao.getByUserIdAndPollId(userId, pollId)
        }

    override suspend fun insertTriggerConsumption(pollEntity: EliminationPollTriggerConsumptionEntity) {
        withContext(coroutineContext) { triggerConsumptionDao.insert(pollEntity) }
    }
}
