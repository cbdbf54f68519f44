package se.tv4.tv4play.api.storage

import kotlinx.coroutines.flow.Flow
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity

interface PollStore {
	suspend fun insertTriggerConsumption(pollEntity: EliminationPollTriggerConsumptionEntity)
	/**
	 * The stored consumption of the poll's triggers for the user, or null when none is stored.
	 */
	suspend fun getTriggerConsumption(userId: String, pollId: String): EliminationPollTriggerConsumptionEntity?
	suspend fun upsertPollPreference(pollPreferenceEntity: EliminationPollPreferenceEntity)
	/**
	 * Unlike getPollPreference, the element type is unspecified, so collectors must cast what they
	 * receive.
	 */
	fun observePollPreference(userId: String): Flow<EliminationPollPreferenceEntity?>
	suspend fun getPollPreference(userId: String): EliminationPollPreferenceEntity?
}
