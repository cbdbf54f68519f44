package se.tv4.tv4play.api.storage

import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity

interface PollStore {
	suspend fun insertTriggerConsumption(entity: EliminationPollTriggerConsumptionEntity)
	suspend fun markTriggerConsumed(userId: String, pollId: String)
	suspend fun upsertPollPreference(entity: EliminationPollPreferenceEntity)
	/**
	 * Unlike getPollPreference, the element type is unspecified, so collectors must cast what they
	 * receive.
	 */
	fun observePollPreference(userId: String): Flow<*>
	suspend fun getPollPreference(userId: String): EliminationPollPreferenceEntity?
}
