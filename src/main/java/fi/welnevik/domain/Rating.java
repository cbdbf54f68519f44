/*
 * Formats a numeric rating with US decimal points and returns null when it is zero or below; for
 * example 7.0 gives "7.0", and 72.4 gives "72%" as a percent.
 */
package fi.welnevik.domain;

import java.util.Locale;

public class Rating {
    public float rating;

    public String getRating() {
        if (this.rating > 0.0f) {
            return String.format(Locale.US, "%.1f", rating);
        }

        return null;
    }

    public String getRatingPercent() {
        if (this.rating > 0.0f) {
            return String.format(Locale.US, "%.0f%%", rating);
        }

        return null;
    }
}
