/*
 * Declares the app's SQLite database at schema version 5 with two poll tables, one for preferences
 * and one for trigger consumption. Each table is reached through a DAO exposed as an abstract
 * property, and AppDatabase_Impl supplies those properties. DateConverter is registered for the
 * whole database.
 */
package se.tv4.tv4play.api.storage.impl

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import se.tv4.tv4play.api.storage.impl.polls.converters.DateConverter
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollPreferenceDao
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollTriggerConsumptionDao
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity
import se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity

@Database(
	entities = [
		EliminationPollPreferenceEntity::class,
		EliminationPollTriggerConsumptionEntity::class,
	],
	version = 5,
)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
	abstract val eliminationPollPreferenceDao: EliminationPollPreferenceDao
	abstract val eliminationPollTriggerConsumptionDao: EliminationPollTriggerConsumptionDao
}
