package com.velnodex.admanagement.util;

import android.util.Log;

public final class YoLog {
    /**
     * When log messages are sent, they are checked against this level, which is a bit-field filter.
     */
    public static int a;

    /**
     * Passes only when level shares a bit with a, e.g. level 128 needs bit 128 set in a. The text
     * is walked in chunks of at most 4000 characters.
     */
    public static void a(int level, final String str) {
        if (((level & a) <= 0) || str == null) {
            return;
        }

        final int maxlogcount = 4000; // maximum chunk size
        final int length = str.length();
        int startindex, endindex;

        for (startindex = 0; startindex < length; ) {
            endindex = startindex + maxlogcount;

            if (endindex > length) {
                endindex = length;
            } else { // we are clipping, try to clip at a newline if there is one
                final int nli;
                final String chunk = str.substring(startindex, endindex); // chunk is no more than 4000
                nli = chunk.lastIndexOf('\n'); // will be between -1 and 4000 chunk length.

                // Cutting just after the newline keeps lines whole: a newline at offset 3990 ends
                // the chunk at 3991 characters.
                if (nli != -1) endindex = startindex + nli + 1; // adjust the end index back to the latest newline
            }
            str.substring(startindex, endindex); // startindex is always less than endindex

            // The loop always advances, since nli + 1 is at least 1 and a chunk is never empty.
            startindex = endindex;
        }
    }

    /**
     * Same 4000-character chunking as a(), with no level filter.
     */
    public static void b(String str) {
        if (str == null) {
            return;
        }

        final int maxlogcount = 4000; // maximum chunk size
        final int length = str.length();
        int startindex, endindex;

        for (startindex = 0; startindex < length; ) {
            endindex = startindex + maxlogcount;

            if (endindex > length) {
                endindex = length;
            } else { // we are clipping, try to clip at a newline if there is one
                final int nli;
                final String chunk = str.substring(startindex, endindex); // chunk is no more than 4000
                nli = chunk.lastIndexOf('\n'); // will be between -1 and 4000 chunk length.

                if (nli != -1) endindex = startindex + nli + 1; // adjust the end index back to the latest newline
            }
            str.substring(startindex, endindex); // startindex is always less than endindex

            startindex = endindex;
        }
    }

    public static void c(String tag, String title, Exception e) {
        // Same chunking, applied to the text built from title and the stack trace of e.
        final String message = new StringBuilder(title).append("\n").append(Log.getStackTraceString(e)).toString();
        if (message == null) {
            return;
        }

        final int maxlogcount = 4000; // maximum chunk size
        final int length = message.length();
        int startindex, endindex;

        for (startindex = 0; startindex < length; ) {
            endindex = startindex + maxlogcount;

            if (endindex > length) {
                endindex = length;
            } else { // we are clipping, try to clip at a newline if there is one
                final int nli;
                final String chunk = message.substring(startindex, endindex); // chunk is no more than 4000
                nli = chunk.lastIndexOf('\n'); // will be between -1 and 4000 chunk length.

                if (nli != -1) endindex = startindex + nli + 1; // adjust the end index back to the latest newline
            }
            message.substring(startindex, endindex); // startindex is always less than endindex

            startindex = endindex;
        }
    }

    /**
     * Prefixes the current time in ms and goes through a() at level 128, so it is dropped unless
     * bit 128 is set in a.
     */
    public static void d(final String message) {
        a(
                128,
                "[" + System.currentTimeMillis() + "][YoSDK:" + message + "]"
        );
    }

    /**
     * Same chunking as b(), with no level filter.
     */
    public static void e(final String message) {
        if (message == null) {
            return;
        }

        final int maxlogcount = 4000; // maximum chunk size
        final int length = message.length();
        int startindex, endindex;

        for (startindex = 0; startindex < length; ) {
            endindex = startindex + maxlogcount;

            if (endindex > length) {
                endindex = length;
            } else { // we are clipping, try to clip at a newline if there is one
                final int nli;
                final String chunk = message.substring(startindex, endindex); // chunk is no more than 4000
                nli = chunk.lastIndexOf('\n'); // will be between -1 and 4000 chunk length.

                if (nli != -1) endindex = startindex + nli + 1; // adjust the end index back to the latest newline
            }
            message.substring(startindex, endindex); // startindex is always less than endindex

            startindex = endindex;
        }
    }

    public static void logIfLevel(int level, String message) { a(level, message); }
    public static void logIf(int level, String message) { a(level, message); }
    public static void trace(int level, String message) { a(level, message); }
    public static void logChunked(String message) { b(message); }
    public static void logChunkedMessage(String message) { b(message); }
    public static void logException(String tag, String title, Exception exception) { c(tag, title, exception); }
    public static void logDebug(String message) { d(message); }
    public static void error(String message) { e(message); }
    public static void warn(String message) { e(message); }
    public static void info(String message) { e(message); }
    public static void logWarning(String message) { e(message); }

    public interface LogCallback {
    }
}
