// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship.messagecenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.Date;
import java.util.Map;

/** One message center message. */
public class Message {
    private final String messageId;
    private final String title;
    private final long sentDateMs;
    private final Long expirationDateMs;
    private final Map<String, String> extras;
    /**
     * Only Inbox sets these here; Airship's Message also offers markRead() and delete() for that.
     */
    boolean read;
    boolean deleted;

    public Message(@NonNull String messageId, @NonNull String title, long sentDateMs, @Nullable Long expirationDateMs,
                   @NonNull Map<String, String> extras) {
        this.messageId = messageId;
        this.title = title;
        this.sentDateMs = sentDateMs;
        this.expirationDateMs = expirationDateMs;
        this.extras = extras;
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public Date getSentDate() {
        return new Date(sentDateMs);
    }

    @NonNull
    public Map<String, String> getExtrasMap() {
        return extras;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isExpired() {
        return expirationDateMs != null && System.currentTimeMillis() >= expirationDateMs;
    }
}
