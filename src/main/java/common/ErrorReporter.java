package common;

import android.util.Log;

/**
 * The older app's error reporter: its screens and services report handled errors and breadcrumbs here. Messages go to
 * the log; exceptions are logged with their stack trace under the reporter's tag.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void report(Throwable e) {
        logException(e);
    }
}
