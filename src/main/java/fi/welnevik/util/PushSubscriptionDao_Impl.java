/*
 * Carries out the push-subscription table's three queries against a Room database. insertAll
 * writes each entity through one insertion adapter that binds its four columns. deactivateAll
 * reuses one shared UPDATE statement. getAll maps each cursor row back into a PushSubscription.
 * Both writes run inside a transaction, and every method first asserts it is not inside a
 * suspending transaction. The last_active column holds a Long, converted both ways through
 * DateTimeConverter. PushSubscriptionRepository.saveSubscriptions calls deactivateAll and then
 * insertAll inside one outer transaction.
 */
package fi.welnevik.util;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fi.welnevik.domain.PushSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PushSubscriptionDao as Room's compiler generates it: each value is bound to its statement's parameter. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PushSubscriptionDao_Impl implements PushSubscriptionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PushSubscription> __insertionAdapterOfPushSubscription;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  public PushSubscriptionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushSubscription = new EntityInsertionAdapter<PushSubscription>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE carries the interface's REPLACE conflict rule, so a row that collides with a
        // stored one overwrites it. The four placeholders are matched by position to the bind
        // indexes 1 to 4 below, so the column list and bind must change together.
        return "INSERT OR REPLACE INTO `pushsubscriptions` (`category_id`,`title`,`active`,`last_active`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final PushSubscription entity) {
        // A null string is bound explicitly as SQL NULL instead of being passed to bindString.
        if (entity.categoryId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.categoryId);
        }
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.title);
        }
        // The boolean is stored as the integer 1 or 0, and getAll reads any non-zero value back as
        // true.
        final int _tmp = entity.active ? 1 : 0;
        statement.bindLong(3, _tmp);
        // A null from the converter is stored as NULL, so an entity without lastActive keeps an
        // empty column.
        final Long _tmp_1 = DateTimeConverter.toMillis(entity.lastActive);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
      }
    };
    // One prepared statement is kept for the DAO's lifetime and handed out through acquire/release
    // in deactivateAll.
    this.__preparedStmtOfDeactivateAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE pushsubscriptions SET active = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<PushSubscription> subscriptions) {
    // All rows go in one transaction. If any insert throws, endTransaction runs without
    // setTransactionSuccessful and nothing from this call is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPushSubscription.insert(subscriptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deactivateAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it is
    // returned even when the update or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The update keeps every row, with active set to 0. A following insertAll then switches on
        // again only the subscriptions it writes.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeactivateAll.release(_stmt);
    }
  }

  @Override
  public List<PushSubscription> getAll() {
    final String _sql = "SELECT * FROM pushsubscriptions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name. A missing column throws before any row is read.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfLastActive = CursorUtil.getColumnIndexOrThrow(_cursor, "last_active");
      // The list is sized to the row count, and an empty table gives an empty list.
      final List<PushSubscription> _result = new ArrayList<PushSubscription>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushSubscription _item;
        _item = new PushSubscription();
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _item.active = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastActive)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastActive);
        }
        // A NULL last_active hands null to the converter, so the item's value is whatever
        // fromMillis returns for null.
        _item.lastActive = DateTimeConverter.fromMillis(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released in finally, even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are declared; DateTimeConverter is called directly in bind and getAll
    // instead.
    return Collections.emptyList();
  }
}
