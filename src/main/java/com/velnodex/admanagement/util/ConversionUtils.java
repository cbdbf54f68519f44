/*
 * Converts between a count of milliseconds and a time string in the form HH:MM:SS.mmm. The log
 * messages say these strings come from VAST/VMAP.
 */
package com.velnodex.admanagement.util;

import android.text.TextUtils;

public class ConversionUtils {
    /**
     * Returns a string in the format HH:MM:SS.mmm from milliseconds
     */
    public static String formatTime(long ms) {
        long ms_ = ms % 1000;
        long seconds = ms / 1000 % 60;
        long minutes = ms / 60000 % 60;
        // Hours wrap at 24: 90061001 ms is 25 hours, 1 minute, 1 second and 1 ms, so it gives
        // "01:01:01.001".
        long hours = ms / 3600000 % 24;
        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, ms_);
    }

    /**
     * Parses a string in the format HH:MM:SS.mmm (or HH:MM:SS) to milliseconds, returning defaultValue when it is empty or badly formed
     */
    public static int parseTime(final int defaultValue, final String time) {
        if (TextUtils.isEmpty(time)) {
            return defaultValue;
        }

        String[] pieces = time.split(":");
        if (pieces.length != 3) {
            YoLog.e("Badly formed time string in VAST/VMAP:" + time);
            return defaultValue;
        }
        Integer hours = parseIntOrNull(pieces[0]);
        Integer minutes = parseIntOrNull(pieces[1]);
        Integer seconds, ms;
        final String[] moreStuff = pieces[2].split("\\.");
        // A seconds part without exactly one dot is parsed whole with 0 ms, so "05" gives 5000 ms,
        // but "05.1.2" fails parseInt and returns the default.
        if (moreStuff.length != 2) {
            YoLog.e("no milliseconds in time string in VAST/VMAP: " + time);
            seconds = parseIntOrNull(pieces[2]);
            ms = 0;
        } else {
            seconds = parseIntOrNull(moreStuff[0]);
            // The digits after the dot are read as a plain integer, so "00:00:05.5" gives 5005 ms,
            // not 5500.
            ms = parseIntOrNull(moreStuff[1]);
        }
        if (hours == null || minutes == null || seconds == null || ms == null) {
            YoLog.e("Badly formed time string in VAST/VMAP:" + time);
            return defaultValue;
        }
        // For example, "01:02:03.004" gives 3600000 + 120000 + 3000 + 4 = 3723004; this is int
        // arithmetic.
        return hours * 3600000 + minutes * 60000 + seconds * 1000 + ms;
    }

    public static Integer parseIntOrNull(final String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            // Any failure, including null or non-digit text, returns null so that parseTime can
            // fall back to its default.
            return null;
        }
    }
}
