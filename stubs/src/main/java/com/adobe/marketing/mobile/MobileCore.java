// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Keeps the application, the log level and the registered extensions; dispatched events are logged only. */
public final class MobileCore {
    private static final String TAG = "AdobeExperienceSDK";
    private static volatile Application application;
    private static volatile LoggingMode logLevel = LoggingMode.ERROR;
    private static final Set<String> registeredExtensions = new LinkedHashSet<>();

    private MobileCore() {
    }

    public static void setApplication(@NonNull Application app) {
        application = app;
    }

    @Nullable
    public static Application getApplication() {
        return application;
    }

    public static void setLogLevel(@NonNull LoggingMode mode) {
        logLevel = mode;
    }

    @NonNull
    public static LoggingMode getLogLevel() {
        return logLevel;
    }

    public static void registerExtensions(@NonNull List<Class<? extends Extension>> extensions,
                                          @Nullable AdobeCallback<?> completionCallback) {
        List<String> names = new ArrayList<>();
        for (Class<? extends Extension> extension : extensions) {
            try {
                java.lang.reflect.Constructor<? extends Extension> constructor = extension.getDeclaredConstructor();
                constructor.setAccessible(true);
                // This stub keeps only each extension's name and calls back as soon as the loop
                // ends. The Adobe SDK registers the extensions with its event hub, which runs
                // them, and calls back once that registration is done.
                names.add(constructor.newInstance().getName());
            } catch (ReflectiveOperationException e) {
                log(LoggingMode.ERROR, "MobileCore", "Cannot register " + extension.getName() + ": " + e);
            }
        }
        synchronized (registeredExtensions) {
            registeredExtensions.addAll(names);
        }
        log(LoggingMode.DEBUG, "MobileCore", "Registered extensions " + names);
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void dispatchEvent(@NonNull Event event) {
        // This stub only logs the event. The Adobe SDK passes it through its event hub to the
        // registered extensions and listeners.
        log(LoggingMode.DEBUG, "MobileCore", "dispatchEvent " + event);
    }

    static void log(LoggingMode level, String source, String message) {
        if (level.ordinal() > logLevel.ordinal()) return;
        switch (level) {
            case ERROR: Log.e(TAG, source + " - " + message); break;
            case WARNING: Log.w(TAG, source + " - " + message); break;
            case DEBUG: Log.d(TAG, source + " - " + message); break;
            default: Log.v(TAG, source + " - " + message); break;
        }
    }
}
