// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Predicate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center inbox. Messages come from the Airship backend, which is not here: a fetch completes and the
 * inbox keeps what it holds.
 */
public class Inbox {
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onFinished(true);
            }
            for (InboxListener listener : listeners) {
                listener.onInboxUpdated();
            }
        });
    }

    @NonNull
    public synchronized List<Message> getMessages(@Nullable Predicate<Message> predicate) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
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

    /** Marks the messages with these ids read, as Airship's Inbox.markMessagesRead does. */
    public synchronized void markMessagesRead(@NonNull Set<String> messageIds) {
        for (Message message : messages) {
            if (messageIds.contains(message.getMessageId())) {
                message.read = true;
            }
        }
        mainHandler.post(() -> {
            for (InboxListener listener : listeners) {
                listener.onInboxUpdated();
            }
        });
    }
}
