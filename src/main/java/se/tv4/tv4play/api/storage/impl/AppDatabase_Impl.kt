/*
 * Concrete database that creates, opens, validates and clears the two poll tables and hands out
 * their DAOs. When the file is opened, the open helper calls AppDatabaseOpenCallback. It runs
 * createAllTables for a fresh file, the migration hooks on an upgrade, onValidateSchema to compare
 * the live tables with the expected layout, and onOpen to keep the connection and start the
 * invalidation tracker. Each DAO is built once on first request and then shared.
 */
package se.tv4.tv4play.api.storage.impl

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollPreferenceDao
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollPreferenceDao_Impl
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollTriggerConsumptionDao
import se.tv4.tv4play.api.storage.impl.polls.dao.EliminationPollTriggerConsumptionDao_Impl
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress("ClassName", "DEPRECATION", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  @Volatile
  @JvmField
  internal var preferenceDao: EliminationPollPreferenceDao_Impl? = null

  @Volatile
  @JvmField
  internal var triggerConsumptionDao: EliminationPollTriggerConsumptionDao_Impl? = null

  /**
   * Registers both tables with the tracker so change notifications cover each of them. The empty
   * maps mean there are no shadow tables and no views to map back to base tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "elimination_poll_preference",
        "elimination_trigger_consumption")
  }

  protected override fun createOpenHelper(configuration: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The first hash must equal the identity_hash value that createAllTables writes. The open
    // helper compares the stored value with it when it opens an existing file.
    val _openCallback = RoomOpenHelper(configuration, AppDatabaseOpenCallback(),
        "25c9d7adcf07e70a5003a7556bd37a3f", "a19ed44686444d7bf07d8e3e4408fbf6")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build()
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  public override fun clearAllTables() {
    // Neither table declares foreign keys; both tables are emptied in one transaction.
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `elimination_poll_preference`")
      _db.execSQL("DELETE FROM `elimination_trigger_consumption`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Runs after the transaction has closed: a full WAL checkpoint, then VACUUM only when no
      // enclosing transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * No automatic migrations are declared, so the spec map is ignored and an empty list is
   * returned.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * Maps each DAO interface to an empty list, so neither DAO needs converter instances supplied
   * when the database is built.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(EliminationPollPreferenceDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(EliminationPollTriggerConsumptionDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * Uses double-checked locking. A fast unlocked read of the volatile field comes first, then a
   * second check under the lock, so two concurrent first callers still create only one instance.
   */
  public override val eliminationPollPreferenceDao: EliminationPollPreferenceDao
    get() {
      val _existing = preferenceDao
      if (_existing != null) {
        return _existing
      }
      synchronized(this) {
        if (preferenceDao == null) {
          preferenceDao = EliminationPollPreferenceDao_Impl(this)
        }
        return preferenceDao!!
      }
    }

  public override val eliminationPollTriggerConsumptionDao: EliminationPollTriggerConsumptionDao
    get() {
      val _existing = triggerConsumptionDao
      if (_existing != null) {
        return _existing
      }
      synchronized(this) {
        if (triggerConsumptionDao == null) {
          triggerConsumptionDao = EliminationPollTriggerConsumptionDao_Impl(this)
        }
        return triggerConsumptionDao!!
      }
    }

  private inner class AppDatabaseOpenCallback : RoomOpenHelper.Delegate(5) {
    public override fun createAllTables(db: SupportSQLiteDatabase) {
      // The Boolean is kept as INTEGER NOT NULL. userId alone is the key, so there is at most one
      // preference row per user.
      db.execSQL("CREATE TABLE IF NOT EXISTS `elimination_poll_preference` (`userId` TEXT NOT NULL, `shouldOpenAutomatically` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
      // The composite key (userId, pollId) allows one consumption row per user and poll, and
      // lastConsumedAt is stored as an integer.
      db.execSQL("CREATE TABLE IF NOT EXISTS `elimination_trigger_consumption` (`userId` TEXT NOT NULL, `pollId` TEXT NOT NULL, `lastConsumedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `pollId`))")
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // Writes the identity hash at the fixed row id 42. INSERT OR REPLACE keeps a single row when
      // the tables are created again.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '25c9d7adcf07e70a5003a7556bd37a3f')")
    }

    /**
     * Runs when a destructive rebuild replaces the schema. Registered callbacks get
     * onDestructiveMigration after both tables are dropped.
     */
    public override fun dropAllTables(db: SupportSQLiteDatabase) {
      db.execSQL("DROP TABLE IF EXISTS `elimination_poll_preference`")
      db.execSQL("DROP TABLE IF EXISTS `elimination_trigger_consumption`")
      val _callbacks = mCallbacks
      if (_callbacks != null) {
        for (_callback in _callbacks) {
          _callback.onDestructiveMigration(db)
        }
      }
    }

    public override fun onCreate(db: SupportSQLiteDatabase) {
      val _callbacks = mCallbacks
      if (_callbacks != null) {
        for (_callback in _callbacks) {
          _callback.onCreate(db)
        }
      }
    }

    public override fun onOpen(db: SupportSQLiteDatabase) {
      // Stores the connection and initialises the invalidation tracker before user callbacks run,
      // so those callbacks already see a ready tracker.
      mDatabase = db
      internalInitInvalidationTracker(db)
      val _callbacks = mCallbacks
      if (_callbacks != null) {
        for (_callback in _callbacks) {
          _callback.onOpen(db)
        }
      }
    }

    public override fun onPreMigrate(db: SupportSQLiteDatabase) {
    }

    public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      // Removes leftover FTS sync triggers after any migration, although this schema declares no
      // FTS tables.
      dropFtsSyncTriggers(db)
    }

    /**
     * Returns false, with an Expected/Found message, at the first table whose live layout differs.
     * The second table is checked only when the first one matches.
     */
    public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
      val _columnsElimination_poll_preference: HashMap<String, TableInfo.Column> = HashMap(2)
      // The fourth Column argument is the primary-key position: 1 marks userId as the only key
      // column and 0 marks a non-key column.
      _columnsElimination_poll_preference.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsElimination_poll_preference.put("shouldOpenAutomatically",
          TableInfo.Column("shouldOpenAutomatically", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysElimination_poll_preference: HashSet<TableInfo.ForeignKey> = HashSet(0)
      val _indicesElimination_poll_preference: HashSet<TableInfo.Index> = HashSet(0)
      val _infoElimination_poll_preference: TableInfo = TableInfo("elimination_poll_preference", _columnsElimination_poll_preference,
          _foreignKeysElimination_poll_preference, _indicesElimination_poll_preference)
      // Reads the table's columns, foreign keys and indices from the open database. equals
      // compares the whole layout, so a change of type, nullability or key position fails
      // validation.
      val _existingElimination_poll_preference: TableInfo = TableInfo.read(db, "elimination_poll_preference")
      if (!_infoElimination_poll_preference.equals(_existingElimination_poll_preference)) {
        return RoomOpenHelper.ValidationResult(
            false,
            """
                |elimination_poll_preference(se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollPreferenceEntity).
                | Expected:
                |""".trimMargin() + _infoElimination_poll_preference + """

                | Found:
                |""".trimMargin() + _existingElimination_poll_preference)
      }
      val _columnsElimination_trigger_consumption: HashMap<String, TableInfo.Column> = HashMap(3)
      _columnsElimination_trigger_consumption.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      // Position 2 makes pollId the second key column after userId, matching PRIMARY KEY(`userId`,
      // `pollId`) in createAllTables.
      _columnsElimination_trigger_consumption.put("pollId", TableInfo.Column("pollId", "TEXT", true, 2, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsElimination_trigger_consumption.put("lastConsumedAt", TableInfo.Column("lastConsumedAt", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysElimination_trigger_consumption: HashSet<TableInfo.ForeignKey> = HashSet(0)
      val _indicesElimination_trigger_consumption: HashSet<TableInfo.Index> = HashSet(0)
      val _infoElimination_trigger_consumption: TableInfo = TableInfo("elimination_trigger_consumption",
          _columnsElimination_trigger_consumption, _foreignKeysElimination_trigger_consumption,
          _indicesElimination_trigger_consumption)
      val _existingElimination_trigger_consumption: TableInfo = TableInfo.read(db, "elimination_trigger_consumption")
      if (!_infoElimination_trigger_consumption.equals(_existingElimination_trigger_consumption)) {
        return RoomOpenHelper.ValidationResult(
            false,
            """
                |elimination_trigger_consumption(se.tv4.tv4play.api.storage.impl.polls.model.EliminationPollTriggerConsumptionEntity).
                | Expected:
                |""".trimMargin() + _infoElimination_trigger_consumption + """

                | Found:
                |""".trimMargin() + _existingElimination_trigger_consumption)
      }
      return RoomOpenHelper.ValidationResult(true, null)
    }
  }
}
