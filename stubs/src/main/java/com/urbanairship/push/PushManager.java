// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.annotation.Nullable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's push opt-in and the app's notification listener. Pushes come as a push provider delivers them, from the
 * backend at the deviceUrl of the app's airshipconfig.properties (its stand-in is in stubs/rest), which a background
 * thread asks each second. While the user's notifications are enabled each shows as a notification; opening it tells
 * the listener and, unless the listener handled it, opens the push's deep link (action ^d), else the app.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final String KEY_USER_NOTIFICATIONS_ENABLED = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";
    private static final String ACTION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    private static final String CHANNEL = "com.urbanairship.default";
    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, NotificationInfo> posted = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private volatile NotificationListener notificationListener;

    public PushManager(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                opened(intent.getIntExtra("id", 0));
            }
        }, new IntentFilter(ACTION_OPENED), Context.RECEIVER_NOT_EXPORTED);
        Thread thread = new Thread(this::receive, "push");
        thread.setDaemon(true);
        thread.start();
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }

    public void setNotificationListener(@Nullable NotificationListener listener) {
        notificationListener = listener;
    }

    @Nullable
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    /** Delivery: each push the backend holds for the device, once, as it arrives. */
    private void receive() {
        int next = 0;
        while (true) {
            try {
                JSONObject answer = new JSONObject(fetch("push?from=" + next));
                JSONArray pushes = answer.getJSONArray("pushes");
                for (int i = 0; i < pushes.length(); i++) {
                    Map<String, String> data = new HashMap<>();
                    JSONObject push = pushes.getJSONObject(i);
                    for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, push.getString(key));
                    }
                    mainHandler.post(() -> post(new PushMessage(data)));
                }
                next = answer.getInt("next");
            } catch (IOException | JSONException e) {
                Log.d(TAG, "No push backend: " + e);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String fetch(String path) throws IOException {
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
            config.load(in);
        }
        try (InputStream in = new URL(new URL(config.getProperty("deviceUrl")), path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void post(PushMessage message) {
        if (!getUserNotificationsEnabled() || message.getAlert() == null) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ids.incrementAndGet();
        Intent open = new Intent(ACTION_OPENED).setPackage(context.getPackageName()).putExtra("id", id);
        // The title is always the app's label, and the notification has no action buttons and no
        // delete intent, so the listener's foreground action, background action and dismissed
        // callbacks are never called here, unlike Airship, which calls onNotificationDismissed
        // when the user swipes a notification away.
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        NotificationInfo info = new NotificationInfo(message, id, message.getCanonicalPushId());
        posted.put(id, info);
        manager.notify(info.getNotificationTag(), id, notification);
        NotificationListener listener = notificationListener;
        if (listener != null) listener.onNotificationPosted(info);
    }

    private void opened(int id) {
        NotificationInfo info = posted.remove(id);
        if (info == null) return;
        context.getSystemService(NotificationManager.class).cancel(info.getNotificationTag(), id);
        NotificationListener listener = notificationListener;
        if (listener != null && listener.onNotificationOpened(info)) return;
        String link = null;
        try {
            // Only the ^d entry of the action map is read; Airship runs every action in the map
            // when a notification is opened.
            String actions = info.getMessage().getExtra("com.urbanairship.actions");
            link = actions == null ? null : new JSONObject(actions).optString("^d", null);
        } catch (JSONException e) {
            Log.w(TAG, "Bad actions in " + info.getMessage(), e);
        }
        Intent intent = link != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
