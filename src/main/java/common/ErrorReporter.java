package common;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The older app's error reporter: its screens and services report handled errors and breadcrumbs here. Messages go to
 * the log; exceptions are logged with their stack trace under the reporter's tag.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final Map<String, String> keys = new TreeMap<>();
    private static volatile String userId;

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

    /** Logs the exception with the keys and user set so far, as the context a crash report carries. */
    public static void report(Throwable e) {
        synchronized (keys) {
            Log.e(TAG, "user " + userId + ", keys " + keys);
        }
        logException(e);
    }

    /** A value (text, number or flag) reported with each later exception, replacing the key's earlier one. */
    public static void setCustomKey(String key, Object value) {
        synchronized (keys) {
            keys.put(key, String.valueOf(value));
        }
    }

    /** The signed-in user that later reports are about. */
    public static void setUserId(String id) {
        userId = id;
    }
}
