/*
 * Concrete database behind PushSubscriptionRoomDatabase. It supplies Room with the SQLite open
 * helper, the invalidation tracker, table clearing and the DAO for the single pushsubscriptions
 * table. The open-helper delegate creates the schema and records its identity hash, and on open it
 * validates the existing table against the expected columns. Room uses the two hashes passed with
 * the delegate to decide whether the file matches version 1. The DAO is created lazily and shared
 * for the life of the database.
 */
package fi.welnevik.util;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushSubscriptionRoomDatabase_Impl extends PushSubscriptionRoomDatabase {
  private volatile PushSubscriptionDao _pushSubscriptionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // category_id is the non-null primary key, so each category has at most one row; active is
        // a non-null integer, while title and last_active may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pushsubscriptions` (`category_id` TEXT NOT NULL, `title` TEXT, `active` INTEGER NOT NULL, `last_active` INTEGER, PRIMARY KEY(`category_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single row with id 42 stores the identity hash that Room compares on open to detect
        // a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9691cf62439fb9c47b69a5f32eab1f96')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `pushsubscriptions`");
        // Registered callbacks learn of the destructive migration after the table is dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialised before the registered
        // callbacks run, so the callbacks see an open, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of pushsubscriptions, giving each column its type,
      // not-null flag and primary-key position (1 for category_id, 0 for the rest). It compares
      // this with what TableInfo.read finds, and any difference returns an invalid result carrying
      // both descriptions.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPushsubscriptions = new HashMap<String, TableInfo.Column>(4);
        _columnsPushsubscriptions.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushsubscriptions.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushsubscriptions.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushsubscriptions.put("last_active", new TableInfo.Column("last_active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushsubscriptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushsubscriptions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushsubscriptions = new TableInfo("pushsubscriptions", _columnsPushsubscriptions, _foreignKeysPushsubscriptions, _indicesPushsubscriptions);
        final TableInfo _existingPushsubscriptions = TableInfo.read(_db, "pushsubscriptions");
        if (! _infoPushsubscriptions.equals(_existingPushsubscriptions)) {
          return new RoomOpenHelper.ValidationResult(false, "pushsubscriptions(fi.welnevik.domain.PushSubscription).\n"
                  + " Expected:\n" + _infoPushsubscriptions + "\n"
                  + " Found:\n" + _existingPushsubscriptions);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9691cf62439fb9c47b69a5f32eab1f96", "02de52a2191686ca443e397bb356ff2a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pushsubscriptions");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pushsubscriptions`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM runs only when no outer transaction is open, since SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PushSubscriptionDao pushSubscriptionDao() {
    // Double-checked lazy creation on the volatile field: the fast path avoids locking, and the
    // check inside the lock keeps two threads from building separate DAO instances.
    if (_pushSubscriptionDao != null) {
      return _pushSubscriptionDao;
    } else {
      synchronized(this) {
        if(_pushSubscriptionDao == null) {
          _pushSubscriptionDao = new PushSubscriptionDao_Impl(this);
        }
        return _pushSubscriptionDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters the DAO needs, as reported by its implementation class.
    _typeConvertersMap.put(PushSubscriptionDao.class, PushSubscriptionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
