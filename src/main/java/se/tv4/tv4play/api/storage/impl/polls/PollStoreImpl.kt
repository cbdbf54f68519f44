@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package se.tv4.tv4play.api.storage.impl.polls

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.scheduling.DefaultIoScheduler
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.storage.PollStore
import se.tv4.tv4play.api.storage.impl.AppDatabase
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity
import kotlin.coroutines.CoroutineContext

/**
 * The file-level suppression lets this class name DefaultIoScheduler, which kotlinx.coroutines
 * keeps internal.
 */
internal class PollStoreImpl
constructor(
    database: AppDatabase,
    coroutineContext: DefaultIoScheduler,
) : PollStore {
    private val coroutineContext: CoroutineContext = coroutineContext
    private val preferenceDao = database.pollPreferenceDao()
    private val triggerConsumptionDao = database.eliminationPollTriggerConsumptionDao()

    // This returns the DAO's Flow as it is and does not switch context, unlike the suspend calls
    // below.
    override fun observePollPreference(userId: String): Flow<EliminationPollPreferenceEntity?> =
        preferenceDao.observeByUserId(userId)

    // Each suspend call runs its blocking DAO work inside the stored context, so a caller on the
    // main thread is never blocked by the query.
    override suspend fun getEliminationPollPreferences(userId: String): EliminationPollPreferenceEntity? =
        withContext(coroutineContext) { preferenceDao.getByUserId(userId) }

    override suspend fun updateEliminationPollPreferences(entity: EliminationPollPreferenceEntity) =
        withContext(coroutineContext) { preferenceDao.insert(entity) }

    override suspend fun getEliminationPollTriggerConsumption(
        userId: String,
        pollId: String,
    ): EliminationPollTriggerConsumptionEntity? =
        withContext(coroutineContext) {
            triggerConsumptionDao.getByUserIdAndPollId(userId, pollId)
        }

    override suspend fun addEliminationPollTriggerConsumption(entity: EliminationPollTriggerConsumptionEntity) {
        withContext(coroutineContext) { triggerConsumptionDao.insert(entity) }
    }
}
