/*
 * Deals with a database the framework reports as corrupt by closing it and deleting its files.
 * onCorruption first wraps the raw SQLiteDatabase through the shared dbRef holder. If the database
 * is already closed, it deletes only its main file. Otherwise it lists the attached databases,
 * closes the connection and deletes every listed file, or falls back to the main path when no list
 * could be read.
 */
package androidx.sqlite.db.framework

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.IOException

class CorruptionHandler(
    val callback: SupportSQLiteOpenHelper.Callback,
    val dbRef: FrameworkSQLiteOpenHelper.DBRefHolder
) : DatabaseErrorHandler {

    override fun onCorruption(dbObj: SQLiteDatabase) {
        val db: FrameworkSQLiteDatabase =
            FrameworkSQLiteOpenHelper.OpenHelper.Companion.getWrappedDb(dbRef, dbObj)

        // For a database that is no longer open, nothing is listed or closed; only the main file,
        // if it has a path, is deleted.
        if (!db.delegate.isOpen) {
            val path = db.delegate.path
            if (path != null) {
                SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(path)
            }
            return
        }

        var attachedDbs: List<Pair<String, String>>? = null
        try {
            try {
                // Read before close, while the connection is still open. A SQLiteException leaves
                // attachedDbs null, so the main path is used instead.
                attachedDbs = db.delegate.attachedDbs
            } catch (e: SQLiteException) {
                /* ignore */
            }
            try {
                db.close()
            } catch (e: IOException) {
                /* ignore */
            }
        } finally {
            // Being in finally, this runs even when close throws something other than IOException,
            // so files are still deleted. Each pair's second element is the file path.
            if (attachedDbs != null) {
                for (p in attachedDbs) {
                    SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(p.second)
                }
            } else {
                val path = db.delegate.path
                // No attached databases, try deleting the database file.
                if (path != null) {
                    SupportSQLiteOpenHelper.Callback.deleteDatabaseFile(path)
                }
            }
        }
    }
}
