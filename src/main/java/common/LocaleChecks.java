package common;

import java.util.Locale;

/** The older app's language choices: the audio language it asks a player for is the device's language. */
public final class LocaleChecks {
    private LocaleChecks() {
    }

    /** The device's language as an ISO 639 code; null when the device names none. */
    public static String getAudioLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language.isEmpty() ? null : language;
    }
}
