// Stand-in for Firebase Remote Config (not served by any registry here): only the members this app calls.
package com.google.firebase.remoteconfig;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values come from the activated config, then the in-app defaults, then the static defaults. A fetch posts to the
 * backend at the in-app default {@code remote_config_fetch_url} (the project's Remote Config server stands in
 * stubs/rest) on a background thread, no more often than the settings' minimum fetch interval; activate applies it.
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static final Map<String, FirebaseRemoteConfig> instances = new HashMap<>();
    private static final String FETCH_URL_KEY = "remote_config_fetch_url";
    private static final Executor executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis = -1;

    FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance(@NonNull FirebaseApp app) {
        FirebaseRemoteConfig config = instances.get(app.getName());
        if (config == null) {
            config = new FirebaseRemoteConfig(app);
            instances.put(app.getName(), config);
        }
        return config;
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> setDefaultsAsync(int resourceId) {
        return setDefaultsWithStrings(DefaultsXmlParser.getDefaultsFromXml(context, resourceId));
    }

    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaults) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            strings.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
        }
        return setDefaultsWithStrings(strings);
    }

    private synchronized Task<Void> setDefaultsWithStrings(Map<String, String> values) {
        defaults.clear();
        defaults.putAll(values);
        return Tasks.forResult(null);
    }

    /** Fetches the template, unless the last fetch was within the minimum fetch interval; fails on an HTTP error. */
    @NonNull
    public synchronized Task<Void> fetch() {
        if (lastFetchMillis >= 0 && System.currentTimeMillis() - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000) {
            return Tasks.forResult(null);
        }
        String url = defaults.get(FETCH_URL_KEY);
        int timeout = (int) (settings.getFetchTimeoutInSeconds() * 1000);
        return Tasks.call(executor, () -> {
            Map<String, String> values = download(url, timeout);
            synchronized (this) {
                fetched = values;
                lastFetchMillis = System.currentTimeMillis();
            }
            return null;
        });
    }

    private Map<String, String> download(String url, int timeout) throws IOException, JSONException {
        if (url == null || url.isEmpty()) throw new IOException("No Remote Config server: " + FETCH_URL_KEY + " is not set");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject request = new JSONObject()
                    .put("appId", app.getOptions().getApplicationId())
                    .put("packageName", context.getPackageName());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Remote Config fetch failed: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                JSONObject entries = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("entries");
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = entries != null ? entries.keys() : null; keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, entries.getString(key));
                }
                return values;
            }
        } finally {
            connection.disconnect();
        }
    }

    /** True when fetched values were applied; none fetched, or the same as the active ones, leaves the config as it was. */
    @NonNull
    public synchronized Task<Boolean> activate() {
        Map<String, String> values = fetched;
        fetched = null;
        if (values == null || values.equals(activated)) return Tasks.forResult(false);
        // Activated values live only in memory here and are lost when the process restarts.
        // Firebase Remote Config stores the activated config on disk and loads it again at
        // startup.
        activated.clear();
        activated.putAll(values);
        return Tasks.forResult(true);
    }

    @NonNull
    public Task<Boolean> fetchAndActivate() {
        return fetch().onSuccessTask(executor, unused -> activate());
    }

    @NonNull
    public FirebaseRemoteConfigSettings getInfo() {
        // This stub returns the settings object itself. The SDK returns a FirebaseRemoteConfigInfo
        // that holds the last fetch time and status along with the settings.
        return settings;
    }

    private synchronized String valueOf(String key) {
        String value = activated.get(key);
        return value != null ? value : defaults.get(key);
    }

    @NonNull
    public String getString(@NonNull String key) {
        String value = valueOf(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public boolean getBoolean(@NonNull String key) {
        String value = valueOf(key);
        // An activated value that is neither true-like nor false-like gives false here, and the
        // in-app default is never checked. The SDK treats such a value as missing and tries the
        // in-app default before it falls back to false.
        if (value != null && TRUE_REGEX.matcher(value).matches()) return true;
        if (value != null && FALSE_REGEX.matcher(value).matches()) return false;
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public long getLong(@NonNull String key) {
        String value = valueOf(key);
        try {
            // A non-numeric activated value gives 0 here, and the in-app default is never checked.
            // The SDK treats it as missing and tries the in-app default next.
            return value != null ? Long.parseLong(value.trim()) : DEFAULT_VALUE_FOR_LONG;
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public double getDouble(@NonNull String key) {
        String value = valueOf(key);
        try {
            // As with getLong, an unparsable activated value gives 0 here, where the SDK would try
            // the in-app default first.
            return value != null ? Double.parseDouble(value.trim()) : DEFAULT_VALUE_FOR_DOUBLE;
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_DOUBLE;
        }
    }
}
