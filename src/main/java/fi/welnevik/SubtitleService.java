/*
 * Picks subtitle tracks for a stored locale preference and saves that preference. The preference
 * lives in the default shared preferences under one key and defaults to "fi"; "none" means no
 * subtitles, and "nl" selects hearing-impaired matching. The find methods search a subtitle list,
 * or a list of downloaded locales, for the preferred locale and fall back to Finnish for "nl".
 * savePreferredSubtitle turns a chosen subtitle back into such a value.
 */
package fi.welnevik;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;

import fi.welnevik.domain.Subtitle;

import java.util.List;

public class SubtitleService {
    public static final ContentType DEFAULT_CONTENT_TYPE = ContentType.WebVTT;

    public static String getMimeType(ContentType contentType) {
        // Only TTML maps to the octet-stream type; WebVTT and a null type both get the WebVTT
        // type.
        return (contentType == ContentType.TTML) ? "application/octet-stream" : "text/vtt;charset=UTF-8";
    }

    /**
     * Returns the subtitle matching the given locale, or null if none matches.
     */
    @Nullable
    public static Subtitle findSubtitle(@Nullable List<Subtitle> subtitles, @Nullable String locale) {
        if(subtitles == null) {
            return null;
        }

        int index = findSubtitleIndex(subtitles, locale);
        return index < 0 ? null : subtitles.get(index);
    }

    public static int findSubtitleIndex(@Nullable List<Subtitle> subtitles, @Nullable String locale) {
        // Returns -1, meaning no subtitle, for null input or the "none" preference.
        if(subtitles == null || locale == null || locale.equals("none")) {
            return -1;
        }

        int index;

        // Any locale other than "nl" must match case-insensitively on a subtitle not flagged as
        // legacy hearing-impaired. For example, "fi" with [en, fi flagged, fi] gives 2.
        if (!locale.equalsIgnoreCase("nl")) {
            // Simple matching
            index = Iterables.indexOf(subtitles, subtitle -> matchesNonImpairedLocale(locale, subtitle));
        } else {
            // Hearing impaired matching with Finnish as fallback

            // 1. Try to find subtitle by locale
            index = Iterables.indexOf(subtitles, s -> matchesLocale(locale, s));

            // 2. Try to find subtitle flagged as HI
            if (index == -1) {
                // Reached when no subtitle has the locale "nl"; for example, [en, fi flagged, fi]
                // gives 1 here.
                index = Iterables.indexOf(subtitles, s -> isImpairedSubtitle(s));
            }

            // 3. Try to find with Finnish locale
            if (index == -1) {
                // Last resort: the first subtitle whose locale is "fi" ignoring case, or -1 if
                // there is none.
                index = Iterables.indexOf(subtitles, s -> isFinnish(s));
            }
        }

        return index;
    }

    private static boolean matchesNonImpairedLocale(String locale, Subtitle s) {
        return locale.equalsIgnoreCase(s.locale) && !s.isLegacyHeadingImpaired();
    }

    private static boolean matchesLocale(String locale, Subtitle s) {
        return locale.equalsIgnoreCase(s.locale);
    }

    private static boolean isImpairedSubtitle(@Nullable Subtitle s) {
        return s != null && s.isLegacyHeadingImpaired();
    }

    private static boolean isFinnish(Subtitle s) {
        return "fi".equalsIgnoreCase(s.locale);
    }

    private static boolean matchesLocaleOf(String locale, @Nullable Subtitle s) {
        return s != null && s.matchesLocale(locale);
    }

    /**
     * Loose Finnish locale match
     *
     * @param s Subtitle
     * @return true if the subtitle matches the Finnish locale
    */
    private static boolean isFinnishMatch(@Nullable Subtitle s) {
        return s != null && s.matchesLocale("fi");
    }

    @Nullable
    public static Subtitle findSubtitleForLocale(@Nullable List<Subtitle> subtitles, @Nullable String locale) {
        // Matching is delegated to each Subtitle's own matchesLocale, and "none" gets no special
        // handling here. A null or empty list gives null.
        if (subtitles == null || subtitles.isEmpty()) {
            return null;
        }

        int index = Iterables.indexOf(subtitles, s -> matchesLocaleOf(locale, s));

        // For "nl" only, falls back to the first subtitle that matches "fi" through matchesLocale.
        if ((index < 0) && "nl".equalsIgnoreCase(locale)) {
            index = Iterables.indexOf(subtitles, SubtitleService::isFinnishMatch);
        }

        return (index >= 0) ? subtitles.get(index) : null;
    }

    public static int indexOfLocale(@Nullable List<String> downloadedSubtitleLocales, @Nullable String preferredLocale) {
        if (downloadedSubtitleLocales == null || preferredLocale == null || preferredLocale.equals("none")) {
            return -1;
        }

        // Exact, case-sensitive match on the downloaded locale strings, unlike the
        // case-insensitive subtitle searches above.
        int direct_match = downloadedSubtitleLocales.indexOf(preferredLocale);

        if (direct_match != -1) {
            return direct_match;
        }

        // Default to Finnish
        if (preferredLocale.equalsIgnoreCase("nl")) {
            // For "nl", falls back to the index of "fi", which is itself -1 when "fi" is absent.
            return downloadedSubtitleLocales.indexOf("fi");
        }

        return -1;
    }

    @NonNull
    public static String getPreferredLocale() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        // Defaults to "fi" when nothing is stored. A null result becomes "none", which
        // findSubtitleIndex and indexOfLocale treat as subtitles off.
        String ret = sharedPreferences.getString("preferred_subtitle_locale", "fi");
        return ret == null ? "none" : ret;
    }

    public static String getSubtitleUri(@NonNull List<Subtitle> subtitleList, String inUseSubtitleLocale) {
        // Returns null when no subtitle matches the locale.
        Subtitle subtitle = findSubtitleForLocale(subtitleList, inUseSubtitleLocale);
        return (subtitle != null) ? subtitle.getUri() : null;
    }

    public enum ContentType {
        TTML,
        WebVTT
    }

    public static void savePreferredSubtitle(Subtitle subtitle) {
        // A null subtitle is stored as "none", meaning subtitles off. A hearing-impaired subtitle
        // is stored as "nl" so later lookups take the hearing-impaired path; any other subtitle is
        // stored under its own locale.
        final String locale =
                subtitle == null ?
                        "none" :
                        subtitle.isHearingImpaired() ?
                                "nl" : subtitle.getLocale();

        setPreferredLocale(locale);
    }

    public static void setPreferredLocale(String locale) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        // apply writes to disk asynchronously, but a following getPreferredLocale in this process
        // already sees the new value.
        prefs.edit().putString("preferred_subtitle_locale", locale).apply();
    }
}
