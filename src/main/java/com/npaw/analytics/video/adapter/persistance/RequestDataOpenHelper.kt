package com.npaw.analytics.video.adapter.persistance

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.npaw.analytics.core.data.RequestData
import com.npaw.analytics.core.util.StringUtil
import com.npaw.analytics.core.util.extensions.toParamsMap
import com.npaw.extensions.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Internal database class. Handles the creation and upgrades of the database needed for the offline
 * mode. Manages offline views storage.
 *
 * Initializes the SQLite database helper with table definitions and provides
 * methods for saving, retrieving, and deleting offline request data.
 *
 * @param context Android context for database operations
 */
internal class RequestDataOpenHelper(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null,
    DATABASE_VERSION
) {

    /**
     * Database table definitions for offline data storage.
     */
    object RequestDataEntry {
        const val TABLE_NAME = "requests" // Name of the table to store request data
        const val COLUMN_NAME_VIEW_ID = "id" // Column to store the view ID
        const val COLUMN_NAME_PARAMS = "params" // Column to store the request parameters
    }

    /**
     * Creates a new database.
     *
     * Called when the database is created for the first time. This is where the
     * creation of tables and initial population of the tables should happen.
     *
     * @param db The database.
     *
     * @see [SQLiteOpenHelper.onCreate]
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * Upgrades the database.
     *
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * @param db The database.
     *
     * @param oldVersion The old database version.
     *
     * @param newVersion The new database version.
     *
     * @see [SQLiteOpenHelper.onUpgrade]
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, so all stored offline views are lost on upgrade.
        db.execSQL(SQL_DELETE_ENTRIES)
        onCreate(db)
    }

    /**
     * Saves a request to the offline storage.
     * 
     * Adds a RequestData object to the SQLite database for offline storage.
     * 
     * @param requestData The RequestData object to be stored in the database
     * 
     */
    fun saveRequest(requestData: RequestData) {

        val requestParams = requestData.params.toMutableMap()

        // Values already present in params are kept; the event name and timestamp only fill gaps.
        if (!requestParams.containsKey("request")) {
            requestParams["request"] = requestData.event
        }
        if (!requestParams.containsKey("unixtime")) {
            requestParams["unixtime"] = requestData.unixTime.toString()
        }

        // Inject replacement markers
        requestParams["code"] = "[VIEW_CODE]"
        requestParams["sessionRoot"] = "[VIEW_CODE]"

        val values = ContentValues().apply {
            put(RequestDataEntry.COLUMN_NAME_VIEW_ID, requestData.viewId)
            put(
                RequestDataEntry.COLUMN_NAME_PARAMS,
                StringUtil.toString(requestParams)
            )
        }

        writableDatabase.insert(RequestDataEntry.TABLE_NAME, null, values)
    }

    /**
     * Deletes all request data associated with a specific view ID.
     * 
     * @param viewId The view ID whose request data should be deleted
     * 
     */
    fun deleteRequestsByViewId(viewId: Long) {
        Log.core.verbose("deleteRequestsById: $viewId")
        val selection = "${RequestDataEntry.COLUMN_NAME_VIEW_ID} = ?"
        val selectionArgs = arrayOf(viewId.toString())
        // This removes every event of the view at once, the same unit that nextOfflineView
        // returns.
        writableDatabase.delete(RequestDataEntry.TABLE_NAME, selection, selectionArgs)
    }

    /**
     * Retrieves all offline views from the database.
     * 
     * Groups request data by view ID and creates aggregated RequestData objects
     * containing arrays of all events for each view.
     * 
     * @return List of RequestData objects representing all offline views
     * 
     */
    fun getAllOfflineViews(): List<RequestData> {
        val query = "SELECT * FROM ${RequestDataEntry.TABLE_NAME} " +
            "ORDER BY ${RequestDataEntry.COLUMN_NAME_VIEW_ID} ASC"
        val cursor = readableDatabase.rawQuery(query, null)
        val viewsList = mutableListOf<MutableList<RequestData>>()
        var currentViewList: MutableList<RequestData>? = null
        var currentViewId: Long? = null
        while (cursor.moveToNext()) {
            val viewId = cursor.getLong(cursor.getColumnIndexOrThrow(RequestDataEntry.COLUMN_NAME_VIEW_ID))
            val params = cursor.getString(cursor.getColumnIndexOrThrow(RequestDataEntry.COLUMN_NAME_PARAMS))
            // Rows come back sorted by view ID, so all rows of one view are adjacent and a new
            // group starts only when the ID changes. Without the ORDER BY, interleaved IDs would
            // split one view into several groups. For stored IDs 3, 3, 5 this gives two groups:
            // view 3 with two events and view 5 with one.
            if (currentViewId == null || currentViewId != viewId) {
                currentViewId = viewId
                currentViewList = mutableListOf()
                viewsList.add(currentViewList)
            }
            currentViewList?.add(RequestData(params.toParamsMap(), "", "offlineEvents", viewId))
        }
        cursor.close()

        // Each group is created just before a row is added to it, so firstOrNull never yields null
        // here.
        return viewsList.mapNotNull { list ->
            list.firstOrNull()?.viewId?.let { viewId ->
                RequestData(
                    getOfflineParams(list.first().params),
                    list.map { JSONObject(it.params) }.let { JSONArray(it).toString() },
                    "offlineEvents",
                    viewId
                )
            }
        }
    }

    /**
     * Extracts specific offline parameters from a parameter map.
     *
     * Filters config parameters down to only the ones needed for offline storage,
     * which are the view code and session root.
     *
     * @param map The original parameter map containing all config parameters
     * @return A new map containing only the offline-relevant parameters (code and sessionRoot)
     */
    private fun getOfflineParams(map: Map<String, String>): Map<String, String> {
        val offlineParams = mutableMapOf<String, String>()
        map["code"]?.let {
            offlineParams["code"] = it
        }
        map["sessionRoot"]?.let {
            offlineParams["sessionRoot"] = it
        }
        return offlineParams
    }

    /**
     * Retrieves the next offline view to be sent to the backend.
     * 
     * Fetches all request data for the view with the lowest ID (oldest view)
     * and groups them into a single RequestData object with an events array.
     * 
     * @return RequestData object containing all events for the next view, or null if no data
     * 
     */
    fun nextOfflineView(): RequestData? {
        // The subquery picks the lowest view ID. On an empty table MIN gives NULL, and "= NULL"
        // matches no row, so the list stays empty and null is returned.
        val query = "SELECT * FROM ${RequestDataEntry.TABLE_NAME} WHERE " +
            "${RequestDataEntry.COLUMN_NAME_VIEW_ID} = (" +
            "SELECT MIN(${RequestDataEntry.COLUMN_NAME_VIEW_ID}) FROM ${RequestDataEntry.TABLE_NAME}" +
            ")"
        val cursor = readableDatabase.rawQuery(query, null)
        val requests = mutableListOf<RequestData>()
        while (cursor.moveToNext()) {
            val viewId = cursor.getLong(cursor.getColumnIndexOrThrow(RequestDataEntry.COLUMN_NAME_VIEW_ID))
            val params = cursor.getString(cursor.getColumnIndexOrThrow(RequestDataEntry.COLUMN_NAME_PARAMS))
            requests.add(RequestData(params.toParamsMap(), "", "offlineEvents", viewId))
        }
        cursor.close()
        return if (requests.isEmpty()) {
            null
        } else {
            RequestData(
                getOfflineParams(requests.first().params),
                requests.map { JSONObject(it.params) }.let { JSONArray(it).toString() },
                "offlineEvents"
            )
        }
    }

    /**
     * Counts the total number of unique views in the database.
     * 
     * Executes a SQL COUNT query on distinct view IDs to determine how many
     * different views have offline data stored.
     * 
     * @return The number of unique views with offline data
     * 
     */
    fun countViews(): Int {
        val query = "SELECT COUNT(DISTINCT ${RequestDataEntry.COLUMN_NAME_VIEW_ID}) " +
            "FROM ${RequestDataEntry.TABLE_NAME}"
        val cursor = readableDatabase.rawQuery(query, null)
        // COUNT always yields a single row, holding 0 on an empty table. For IDs 3, 3, 5 it
        // returns 2.
        val count = if (cursor.moveToFirst()) {
            cursor.getInt(0)
        } else {
            0
        }
        cursor.close()
        return count
    }

    companion object {
        // If you change the database schema, you must increment the database version.
        const val DATABASE_VERSION = 1
        /**
         * A different name opens a separate file, and rows in the old file are no longer read.
         */
        const val DATABASE_NAME = "nqsanalytics.db"

        /**
         * There is no key or uniqueness rule, so one view ID holds one row per stored event.
         */
        private const val SQL_CREATE_ENTRIES =
            "CREATE TABLE ${RequestDataEntry.TABLE_NAME} (" +
                "${RequestDataEntry.COLUMN_NAME_VIEW_ID}  INTEGER NOT NULL," +
                "${RequestDataEntry.COLUMN_NAME_PARAMS} TEXT NOT NULL)"

        private const val SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS ${RequestDataEntry.TABLE_NAME}"
    }
}
