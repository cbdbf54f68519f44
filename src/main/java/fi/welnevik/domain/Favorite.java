/*
 * Models a favorite that points at either a category or a video, chosen by the constructor used,
 * together with a creation time.
 */
package fi.welnevik.domain;

import org.joda.time.DateTime;

/**
 * Domain model representing a favorite category or video.
 */


public class Favorite {
    public Category category;
    public DateTime created;
    public Video video;

    public Favorite(Category category, DateTime created) {
        this.category = category;
        this.created = created;
    }

    public Category getCategory() {
        return category;
    }

    public DateTime getCreated() {
        // A missing time is filled with the current time once and stored, so later calls return
        // that same value.
        if (this.created == null) {
            this.created = new DateTime();
        }
        return this.created;
    }

    public Video getVideo() {
        return video;
    }

    public Favorite(Video video, DateTime created) {
        this.video = video;
        this.created = created;
    }
}
