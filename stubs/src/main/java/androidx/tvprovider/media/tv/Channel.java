// Stand-in for androidx.tvprovider (not served by any registry here): only the members this app calls.
package androidx.tvprovider.media.tv;

import android.database.Cursor;
import android.media.tv.TvContract;

/** A row of the TV provider's channels table. */
public final class Channel {
    private long id = -1;
    private String type;
    private String displayName;
    private String internalProviderId;
    private boolean browsable;

    private Channel() {
    }

    /**
     * This stub reads only the id, type, display name, internal provider id and browsable columns,
     * unlike androidx.tvprovider, whose fromCursor also fills the channel's other fields from the
     * cursor.
     */
    public static Channel fromCursor(Cursor cursor) {
        Channel channel = new Channel();
        int index;
        if ((index = cursor.getColumnIndex(TvContract.Channels._ID)) >= 0 && !cursor.isNull(index)) {
            channel.id = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(TvContract.Channels.COLUMN_TYPE)) >= 0 && !cursor.isNull(index)) {
            channel.type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)) >= 0 && !cursor.isNull(index)) {
            channel.displayName = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID)) >= 0 && !cursor.isNull(index)) {
            channel.internalProviderId = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE)) >= 0 && !cursor.isNull(index)) {
            channel.browsable = cursor.getInt(index) == 1;
        }
        return channel;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternalProviderId() {
        return internalProviderId;
    }

    public boolean isBrowsable() {
        return browsable;
    }
}
