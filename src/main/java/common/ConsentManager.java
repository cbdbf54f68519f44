package common;

import fi.welnevik.ConsentType;

import java.util.Map;

/** The older app's consent checks over the consent map its reporters receive. */
public final class ConsentManager {
    private ConsentManager() {
    }

    /** True only when the map grants the type; a missing entry is no consent. */
    public static boolean isConsentGiven(Map<ConsentType, Boolean> consents, ConsentType type) {
        return consents != null && Boolean.TRUE.equals(consents.get(type));
    }
}
