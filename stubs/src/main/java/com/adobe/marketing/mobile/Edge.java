// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.Collections;

/** Sends experience events. There is no Edge Network here: events are only logged and no handle comes back. */
public final class Edge {
    public static final Class<? extends Extension> EXTENSION = EdgeExtension.class;

    private Edge() {
    }

    public static void sendEvent(@NonNull ExperienceEvent experienceEvent, @Nullable EdgeCallback callback) {
        MobileCore.log(LoggingMode.DEBUG, "Edge", "sendEvent " + experienceEvent.getXdmSchema());
        if (callback != null) {
            callback.onComplete(Collections.emptyList());
        }
    }
}
