/*
 * Holds one subtitle track's metadata and decides which tracks are usable. getSupportedSubtitles
 * keeps entries whose content type, once spaces and quotes are stripped, equals the MIME string
 * SubtitleService gives for a content type, and whose type is one of the two supported names. The
 * hearing-impaired checks look at the locale and, for older data, at the type combined with a
 * second locale.
 */
package fi.welnevik.domain;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.common.collect.Collections2;

import fi.welnevik.SubtitleService;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Subtitle {

    /**
     * A locale equal to this value, ignoring case, marks a track as hearing-impaired whatever its
     * type.
     */
    public static final String LOCALE_HEARING_IMPAIRED = "nl";
    /**
     * Counts only together with TYPE_HEARING_IMPAIRED; see isLegacyHeadingImpaired.
     */
    public static final String LEGACY_LOCALE_HEARING_IMPAIRED = "fi";
    public static final String TYPE_NORMAL = "NORMAL";
    public static final String TYPE_HEARING_IMPAIRED = "HEARING_IMPAIRED";

    public long id;
    public String name;
    public String locale;
    public String type;
    public String uri;
    public String contentType;

    public Subtitle() {}

    public Subtitle(String locale, String type) {
        this.locale = locale;
        this.type = type;
    }

    public Subtitle(String locale, String type, String name) {
        this.locale = locale;
        this.type = type;
        this.name = name;
    }

    /**
     * From this list, return only supported subtitles that match the given content type.
     */
    public static @NonNull List<Subtitle> getSupportedSubtitles(@Nullable List<Subtitle> subtitles, SubtitleService.ContentType contentTypeToCheckAgainst) {
        // Null or empty input yields a new empty list rather than null, which keeps the NonNull
        // promise.
        if (subtitles == null || subtitles.isEmpty()) {
            return new ArrayList<>();
        }
        String mime = SubtitleService.getMimeType(contentTypeToCheckAgainst);
        // Collections2.filter gives a live view, and Lists.newArrayList copies it into an
        // independent list. Matching is exact and case-sensitive after normalizing, so a content
        // type of text/x; q="1" becomes text/x;q=1 before it is compared.
        return Lists.newArrayList(Collections2.filter(subtitles, subtitle -> subtitle != null && subtitle.getContentType() != null &&
                        normalizeContentType(subtitle.getContentType()).equals(mime) && subtitle.isSupported()));
    }

    private static String normalizeContentType(String contentType) {
        return contentType.replace(" ", "").replace("\"", ""); // strips spaces and quotes
    }

    public String getContentType() {
        return contentType;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        // Callers never receive null from this getter, even though the field may hold null.
        return name == null ? "" : name;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isHearingImpaired() {
        // Locale "NL" with any type matches directly. Locale "FI" with type "hearing_impaired"
        // matches through the legacy path, while locale "fi" with type NORMAL does not.
        return LOCALE_HEARING_IMPAIRED.equalsIgnoreCase(locale) || isLegacyHeadingImpaired();
    }

    public boolean isLegacyHeadingImpaired() {
        return TYPE_HEARING_IMPAIRED.equalsIgnoreCase(type) && LEGACY_LOCALE_HEARING_IMPAIRED.equalsIgnoreCase(locale);
    }

    public boolean isSupported() {
        // TextUtils.isEmpty covers both null and "", so a track without a type is never supported.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return TYPE_NORMAL.equalsIgnoreCase(type) || TYPE_HEARING_IMPAIRED.equalsIgnoreCase(type);
    }

    public boolean matchesLocale(String locale) {
        // A null or empty argument never matches, even when this track's own locale is also null.
        return !TextUtils.isEmpty(locale) && locale.equalsIgnoreCase(this.locale);
    }
}
