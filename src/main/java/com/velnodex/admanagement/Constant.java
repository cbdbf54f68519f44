/*
 * Holds the shared constants of the ad library: HTTP error codes, the user agent, the VAST event
 * name lists for each kind of tracker, and helpers that format the caller's source location for
 * logging. The location helpers read a stack trace built on each call, so they cost a Throwable
 * per call.
 */
package com.velnodex.admanagement;

/**
 * Shared constants of the ad management library.
 */
public class Constant {
    /**
     * Error codes returned by http requests
     */
    public enum ResponseErrorCode {
        NONE,
        ERR_MALFORMED_URL,
        ERR_CONNECTION_FAILED,
        ERR_UNRESOLVABLE_HOST,
        ERR_READ_TIMEOUT,
        ERR_READ_STREAM;

        /**
         * Codes come from the ordinal: ERR_MALFORMED_URL gives -3, connection failures and
         * unresolvable hosts give -1, read timeouts and read-stream errors give -2, and NONE gives
         * 0. Reordering or inserting constants changes the mapping.
         */
        public final int getCode() {
            int code;
            switch(this.ordinal()) {
                case 1:
                    code = -3;
                    break;
                case 2:
                case 3:
                    code = -1;
                    break;
                case 4:
                case 5:
                    code = -2;
                    break;
                default:
                    code = 0;
            }

            return code;
        }
    }

    /**
     * The http.agent system property, or a default user agent
     */
    public static final String USER_AGENT = System.getProperty("http.agent") != null ? System.getProperty("http.agent") : "Velnodex SDK/3.0";

    /**
     * Every name here also appears in trackingEvents, in the same relative order.
     */
    public static final String[] quartileEvents = new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "progress"};
    public static final String[] trackingEvents =
    {"loaded", "start", "firstQuartile", "midpoint", "thirdQuartile",
                                         "complete", "progress", "mute", "unmute", "pause", "resume",
                                         "rewind", "playerExpand", "playerCollapse", "closeLinear",
                                         "skip", "otherAdInteraction"};
    /**
     * Each remaining array lists the event names accepted for one tracker kind; names such as
     * creativeView or close are repeated across lists on purpose.
     */
    public static final String[] verificationEvents = { "verificationNotExecuted" };
    public static final String[] interactiveEvents = { "interactiveStart" };
    public static final String[] creativeViewEvents = { "creativeView" };
    public static final String[] nonLinearEvents = {"creativeView", "acceptInvitation", "adExpand", "adCollapse",
                                             "minimize", "close", "overlayViewDuration", "otherAdInteraction"};
    public static final String[] breakEvents = { "breakStart", "breakEnd" };
    public static final String[] companionEvents = {"creativeView",
                                             "mute", "unmute", "pause", "resume", "rewind",
                                             "skip", "playerExpand", "playerCollapse",
                                             "adExpand", "adCollapse", "minimize",
                                             "overlayViewDuration", "acceptInvitation", "close", "otherAdInteraction"};

    /**
     * These three entry points and getCallerLocation all pass level 2, so each reports whoever
     * called it, not Constant itself.
     */
    public static String a() { return callerLocation(2); }
    public static String getLogTag() { return callerLocation(2); }
    public static String prepareLogging() { return callerLocation(2); }

    // file, method and line of the caller
    public static String getCallerLocation() {
        return callerLocation(2);
    }

    // file, method and line at the given stack level
    private static String callerLocation(int stackLevel) {
        // Stack index 0 is this method, index 1 is the public entry point and index 2 is its
        // caller. The result looks like
        // "YoAdManagement:File.java:method:42".
        StackTraceElement[] stack = (new Throwable()).fillInStackTrace().getStackTrace();
        String name = "YoAdManagement:";
        StringBuilder builder = new StringBuilder(name);
        // A frame without debug info can give a null file name, which is appended as the text
        // null, and a negative line number.
        return builder.append(stack[stackLevel].getFileName())
                .append(":").append(stack[stackLevel].getMethodName())
                .append(":").append(stack[stackLevel].getLineNumber()).toString();
    }
}
