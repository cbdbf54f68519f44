// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

import androidx.annotation.NonNull;
import java.util.HashMap;
import java.util.Map;

/** An XDM payload for the Edge Network. */
public final class ExperienceEvent {
    private final Map<String, Object> xdmSchema;

    private ExperienceEvent(Map<String, Object> xdmSchema) {
        this.xdmSchema = xdmSchema;
    }

    public Map<String, Object> getXdmSchema() {
        return xdmSchema;
    }

    public static class Builder {
        private Map<String, Object> xdmSchema;

        @NonNull
        public Builder setXdmSchema(@NonNull Map<String, Object> xdm) {
            xdmSchema = new HashMap<>(xdm);
            return this;
        }

        @NonNull
        public ExperienceEvent build() {
            if (xdmSchema == null) {
                throw new IllegalStateException("XDM schema is required");
            }
            return new ExperienceEvent(xdmSchema);
        }
    }
}
