// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.messagecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Predicate;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message center inbox. A fetch reads the messages from the backend at the deviceUrl of the app's
 * airshipconfig.properties (its stand-in is in stubs/rest) on a background thread; read marks are sent back to it.
 */
public class Inbox {
    private static final String TAG = "Inbox";
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Messages live only in this in-memory list, so the inbox is empty after a restart until a
     * fetch succeeds; Airship's inbox keeps its messages in a local database.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "inbox");
        thread.setDaemon(true);
        return thread;
    });
    private final Context context;

    Inbox(@NonNull Context context) {
        this.context = context;
    }

    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    public void addListener(@NonNull InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull InboxListener listener) {
        listeners.remove(listener);
    }

    public void fetchMessages(@Nullable FetchMessagesCallback callback) {
        executor.execute(() -> {
            boolean success;
            try {
                JSONArray fetched = new JSONObject(request("GET", "messages", null)).getJSONArray("messages");
                List<Message> received = new ArrayList<>();
                for (int i = 0; i < fetched.length(); i++) received.add(message(fetched.getJSONObject(i)));
                synchronized (this) {
                    messages.clear();
                    messages.addAll(received);
                }
                success = true;
            } catch (IOException | JSONException | RuntimeException e) {
                Log.w(TAG, "Failed to fetch the inbox", e);
                success = false;
            }
            boolean finished = success;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onFinished(finished);
                }
                if (finished) notifyUpdated();
            });
        });
    }

    private static Message message(JSONObject json) throws JSONException {
        Map<String, String> extras = new HashMap<>();
        JSONObject extra = json.optJSONObject("extra");
        for (Iterator<String> keys = extra != null ? extra.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            extras.put(key, extra.getString(key));
        }
        String expiry = json.isNull("message_expiry") ? null : json.optString("message_expiry", null);
        Message message = new Message(json.getString("message_id"), json.getString("title"),
                Instant.parse(json.getString("message_sent")).toEpochMilli(),
                expiry == null ? null : Instant.parse(expiry).toEpochMilli(), extras);
        message.read = !json.optBoolean("unread", true);
        return message;
    }

    private String request(String method, String path, @Nullable String body) throws IOException {
        Properties config = new Properties();
        try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
            config.load(in);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(config.getProperty("deviceUrl")), path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyUpdated() {
        for (InboxListener listener : listeners) {
            listener.onInboxUpdated();
        }
    }

    @NonNull
    public synchronized List<Message> getMessages(@Nullable Predicate<Message> predicate) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            // Only deleted messages are left out here, so expired messages are still listed;
            // Airship's inbox leaves out expired messages as well.
            if (!message.isDeleted() && (predicate == null || predicate.test(message))) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized int getCount() {
        return getMessages(null).size();
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (Message message : getMessages(null)) {
            if (!message.isRead()) count++;
        }
        return count;
    }

    /** Marks the messages with these ids read, as Airship's Inbox.markMessagesRead does, and tells the backend. */
    public synchronized void markMessagesRead(@NonNull Set<String> messageIds) {
        for (Message message : messages) {
            if (messageIds.contains(message.getMessageId())) {
                message.read = true;
            }
        }
        String body = new JSONObject(Map.of("message_ids", new JSONArray(messageIds))).toString();
        executor.execute(() -> {
            try {
                request("POST", "messages/read", body);
            } catch (IOException e) {
                Log.w(TAG, "Failed to send the read marks", e);
            }
        });
        mainHandler.post(this::notifyUpdated);
    }
}
