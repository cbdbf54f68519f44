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

    /** Reports (without failing) a language that is not an ISO 639 code; null means none and passes. */
    public static void validate(String language) {
        if (language != null && !java.util.Arrays.asList(Locale.getISOLanguages()).contains(language)) {
            ErrorReporter.logWarning("LocaleChecks", "Not an ISO 639 language: " + language);
        }
    }
}
