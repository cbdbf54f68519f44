/*
 * Application subclass that sets up process-wide services at startup and exposes itself through
 * static accessors. onCreate returns early in leak-analyzer and ProcessPhoenix restart processes,
 * so instance and appComponent stay null there and getAppContext must not be called in them. In
 * the main process it installs leak detection, stores the instance, registers a global RxJava
 * error handler, runs StartupInitializer, turns on StrictMode for debug builds and then starts a
 * StartupTask. appName and the two flags are mutable static settings shared across the app.
 */
package fi.welnevik;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.jakewharton.processphoenix.ProcessPhoenix;

import common.ErrorReporter;
import common.DeviceUtils;

import leakdetection.LeakDetection;
import leakdetection.LeakWatcher;

import okhttp3.HttpUrl;

import retrofit2.adapter.rxjava.HttpException;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import startup.StartupInitializer;

import tasks.StartupTask;

public class Application extends MultiDexApplication {
    private static Application instance;
    private LeakWatcher appComponent;

    public static String appName = "Katsomo";

    public static boolean loggingEnabled = true;
    public static boolean crashReportingEnabled = true;

    public static synchronized Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Reads the watcher from the Application that owns the given context. The cast assumes this
     * class is the app's application class, and the result is null until onCreate has reached the
     * install step in the main process.
     */
    public static LeakWatcher getAppComponent(Context context) {
        Application application = (Application)context.getApplicationContext();
        return application.appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(LeakDetection.isInAnalyzerProcess(this)) {
            return;
        }

        if(ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }

        appComponent = LeakDetection.install(this);
        // Set only here, so the early returns above leave it null in helper processes.
        instance = this;

        // Every error that reaches RxJava's plugin hook is logged locally. Only HTTP errors whose
        // status is not 404 are also sent to ErrorReporter, together with the request URL.
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            private static final String TAG = "Application";

            @Override
            public void handleError(Throwable e) {
                Log.e(appName, Log.getStackTraceString(e));
                super.handleError(e);

                try {
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException)e;
                        if (he.code() != 404) {
                            // This placeholder is kept when any link from the response to the
                            // request URL is null.
                            String url = "url not found";
                            if (he.response() != null && he.response().raw() != null) {
                                if (he.response().raw().request() != null) {
                                    HttpUrl httpUrl = he.response().raw().request().url();
                                    if (httpUrl != null) {
                                        url = httpUrl.toString();
                                    }
                                }
                            }
                            ErrorReporter.log(TAG, "ErrorHandler: " + e.getMessage() + " " + url);
                            ErrorReporter.logException(e);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception from building or sending the report is caught here, so this
                    // block does not throw out of the error handler.
                    Log.d(TAG, "Failed to send unhandled logs to Crashlytics");
                }
            }
        });

        StartupInitializer.initialize(this);

        // StrictMode is enabled only in debug builds. The thread policy logs violations and
        // flashes the screen; the VM policy only logs them.
        if (DeviceUtils.isDebugBuild()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyFlashScreen()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        // Started last, once the error handler and the initializer are in place.
        new StartupTask(this).execute();
    }
}
