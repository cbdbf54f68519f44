/*
 * Interprets a path string as a navigation target. getTargetType parses it as a Uri, reports WEB
 * for http or https schemes, and otherwise maps the first path segment, ignoring case, to a
 * TargetType constant. The id and search accessors call getTargetType and getSegments again and
 * pick a segment by position. They fall back to null, 0 or -1 when the shape does not fit, and
 * they wrap their segment lookups in a catch-all.
 */
package fi.welnevik.domain;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;

@Parcel
public class Target {
    private static final String CATEGORY_PATH_ASSET = "asset";
    /**
     * For these types the numeric id is the last path segment.
     */
    private static final List<TargetType> ASSET_PATHS = Arrays.asList(TargetType.PLAY, TargetType.ASSET, TargetType.VIDEO);
    private static final List<TargetType> CATEGORY_PATHS = Arrays.asList(TargetType.CATEGORY);

    public String path;
    public String title;
    public String image;
    public String style;

    public static Target create(String path, String title, String style) {
        Target t = new Target();
        t.path = path;
        t.title = title;
        t.style = style;
        return t;
    }

    private static String segmentToUpperCase(String s) {
        // Only the first character is capitalized; null, "" or a single character yields "". So
        // "uutiset" gives "Uutiset".
        return s == null || s.length() <= 1 ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getCategoryId() {
        try {
            TargetType type = getTargetType();
            if (CATEGORY_PATHS.contains(type)) {
                List<String> list = getSegments();
                // For "/category/123" the segments are ["category", "123"], giving "123".
                if (list.size() > 1) {
                    return list.get(1);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public String getCategoryVideoId() {
        try {
            TargetType type = getTargetType();
            if (CATEGORY_PATHS.contains(type)) {
                List<String> list = getSegments();
                // Expects the shape /category/{id}/asset/{videoId}; for example,
                // "/category/5/asset/77" returns "77".
                if (list.size() > 3 && CATEGORY_PATH_ASSET.equals(list.get(2))) {
                    return list.get(3);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public String getGeneratedTitle() {
        // The null check keeps getSegments from being called without a path; "/uutiset/x" yields
        // "Uutiset".
        List<String> segments = path == null ? null : getSegments();
        if (segments != null && segments.size() > 0) {
            return segmentToUpperCase(segments.get(0));
        }
        return "";
    }

    public long getId() {
        // getTargetType runs outside the try, so only the segment parsing below is covered by the
        // catch.
        TargetType type = getTargetType();
        try {
            if (ASSET_PATHS.contains(type)) {
                List<String> list = getSegments();
                // The last segment is taken, so "/play/12/34" gives 34. A non-numeric last segment
                // falls into the catch and returns 0.
                return Long.parseLong(list.get(list.size() - 1));
            } else if (CATEGORY_PATHS.contains(type)) {
                return Long.parseLong(getSegments().get(1));
            }
        } catch (Exception ignored) {}
        return 0;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public long getPlayId() {
        try {
            if (getTargetType() == TargetType.PLAY) {
                List<String> list = getSegments();
                if (list.size() > 1) {
                    String id = list.get(1);
                    // isDigitsOnly rejects signs and letters, so "/play/-5" returns -1 rather than
                    // -5.
                    if (id != null && TextUtils.isDigitsOnly(id)) {
                        return Long.parseLong(id);
                    }
                }
            }
        } catch (Exception ignored) {}
        return -1;
    }

    public String getSearchString() {
        try {
            if (getTargetType() == TargetType.SEARCH) {
                List<String> list = getSegments();
                if (list.size() > 1) {
                    return list.get(1);
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    public List<String> getSegments() {
        // Segments come from the Uri path only, so a query string is never among them.
        return Uri.parse(path).getPathSegments();
    }

    public String getStyle() {
        // A null style is replaced once and stored, so later reads of the field also see "".
        if (style == null) {
            style = "";
        }
        return style;
    }

    public TargetType getTargetType() {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            if ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())) {
                return TargetType.WEB;
            }
            List<String> pathSegments = uri.getPathSegments();
            if (!pathSegments.isEmpty()) {
                TargetType type = TargetType.getType(pathSegments.get(0));
                // "/urheilu" stays URHEILU, but "/urheilu/x" becomes CUSTOM_PATH.
                if (type == TargetType.URHEILU && pathSegments.size() != 1) {
                    type = TargetType.CUSTOM_PATH;
                }
                return type;
            }
        }
        return TargetType.INVALID_PATH;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Target{" +
                "title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", image='" + image + '\'' +
                ", style='" + style + '\'' +
                '}';
    }

    public enum TargetType {
        ETUSIVU,
        FAVORITES,
        SUOSIKIT,
        PLAY,
        CATEGORY,
        COLLECTION,
        UUTISET,
        ASSET,
        VIDEO,
        SEARCH,
        URHEILU,
        STORE,
        WEB,
        CUSTOM_PATH,
        INVALID_PATH;

        /**
         * Uppercasing with Locale.ROOT keeps the match independent of the device locale. A segment
         * that names no constant, such as "foo", becomes CUSTOM_PATH.
         */
        private static TargetType getType(String str) {
            if (TextUtils.isEmpty(str)) {
                return INVALID_PATH;
            }
            try {
                return TargetType.valueOf(str.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return CUSTOM_PATH;
            }
        }
    }
}
