/*
 * Creates cursors for SQLiteDatabase queries in one of two modes chosen by kind. Kind 0 binds a
 * SupportSQLiteQuery's arguments to the compiled query and returns a plain SQLiteCursor. Any other
 * kind passes all four arguments to a stored function. A target of the wrong type for its kind
 * throws ClassCastException.
 */
package androidx.sqlite.db.framework

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.jvm.functions.Function4

class FrameworkCursorFactory(val target: Any, val kind: Int) : SQLiteDatabase.CursorFactory {
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): Cursor {
        return when(kind) {
            0 -> {
                target as SupportSQLiteQuery
                // The arguments are bound through a FrameworkSQLiteProgram wrapper before the
                // cursor is built, so the cursor runs with them in place; query must be non-null
                // here.
                target.bindTo(FrameworkSQLiteProgram(query!!))
                SQLiteCursor(masterQuery, editTable, query)
            }
            else -> {
                target as Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, Cursor>
                target.invoke(db, masterQuery, editTable, query)
            }
        }
    }
}
