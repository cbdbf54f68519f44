// Stand-in for a TV's TV provider (android.media.tv, TvContract): the channels and preview programmes that apps publish
// for the home screen, kept in memory. The start host registers it on a TV, as the platform does.
package stand.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * content://android.media.tv/channel[/{id}] and /preview_program[/{id}]: insert, query, update and delete by the uri (a
 * uri without an id names the whole table). As on a TV, an app can't set a channel browsable: the system does, and it
 * approves the app's first channel (its first TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE), here as it is published.
 */
public class TvProviderStandIn extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<Long, ContentValues> rows(String table) {
        return tables.computeIfAbsent(table, name -> new LinkedHashMap<>());
    }

    private List<Long> ids(Uri uri) {
        List<String> path = uri.getPathSegments();
        List<Long> ids = new ArrayList<>(rows(path.get(0)).keySet());
        if (path.size() > 1) ids.retainAll(List.of(ContentUris.parseId(uri)));
        return ids;
    }

    private static ContentValues fromApp(ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.remove(TvContract.Channels.COLUMN_BROWSABLE);
        row.remove(BaseColumns._ID);
        return row;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = fromApp(values);
        row.put(BaseColumns._ID, id);
        if (uri.getPathSegments().get(0).equals("channel")) row.put(TvContract.Channels.COLUMN_BROWSABLE, rows("channel").isEmpty() ? 1 : 0);
        rows(uri.getPathSegments().get(0)).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<Long, ContentValues> table = rows(uri.getPathSegments().get(0));
        List<Long> ids = ids(uri);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) columns.addAll(List.of(projection));
        else ids.forEach(id -> columns.addAll(table.get(id).keySet()));
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (long id : ids) cursor.addRow(columns.stream().map(table.get(id)::get).toArray());
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> table = rows(uri.getPathSegments().get(0));
        List<Long> ids = ids(uri);
        ids.forEach(id -> table.get(id).putAll(fromApp(values)));
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Map<Long, ContentValues> table = rows(uri.getPathSegments().get(0));
        List<Long> ids = ids(uri);
        ids.forEach(table::remove);
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
