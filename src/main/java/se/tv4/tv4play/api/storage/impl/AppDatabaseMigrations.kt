/*
 * Two schema migrations: 3 to 4 drops menu_items and 4 to 5 drops elimination_poll. Neither uses
 * IF EXISTS, so each table must be present.
 */
package se.tv4.tv4play.api.storage.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_3_4 = object : Migration(3, 4) {
	override fun migrate(database: SupportSQLiteDatabase) {
		database.execSQL("DROP TABLE menu_items")
	}
}

val MIGRATION_4_5 = object : Migration(4, 5) {
	override fun migrate(database: SupportSQLiteDatabase) {
		database.execSQL("DROP TABLE elimination_poll")
	}
}
