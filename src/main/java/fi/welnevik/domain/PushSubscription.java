/*
 * Room entity that stores one push subscription per category id in the pushsubscriptions table,
 * with the last active time converted through DateTimeConverter. Equality and the hash code use
 * the same four fields, so instances compare by their full content.
 */
package fi.welnevik.domain;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import fi.welnevik.util.DateTimeConverter;

import java.util.Objects;

import org.joda.time.DateTime;

@Entity(tableName = "pushsubscriptions")
public class PushSubscription {
    /**
     * Non-null primary key; equals calls categoryId.equals directly and depends on this.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "category_id")
    public String categoryId;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "active")
    public boolean active;

    @ColumnInfo(name = "last_active")
    @TypeConverters(DateTimeConverter.class)
    public DateTime lastActive;

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Null reads as an empty string here, but equals and hashCode use the raw field, so a
     * subscription with a null title is not equal to one with an empty title.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    @Override public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        final PushSubscription other = (PushSubscription) obj;
        if (active != other.active || !categoryId.equals(other.categoryId) || !Objects.equals(title, other.title))
            return false;
        if (!Objects.equals(lastActive, other.lastActive))
            return false;
        return true;
    }

    @Override public int hashCode() {
        return Objects.hash(categoryId, title, active, lastActive);
    }

    @Override
    public String toString() {
        return "PushSubsciption: { " +
                "categoryId: "     + categoryId + ", " +
                "title: " + (title == null ? "<title is null>" : title) + ", " +
                "active: "         + active     + ", " +
                "lastActive: "     + (lastActive != null ? lastActive.toString() : "null");
    }
}
