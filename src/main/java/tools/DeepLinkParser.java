package tools;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;

/** Reads the video a player link names: its "assetId" (or "id") query parameter, else its last numeric path segment. */
public final class DeepLinkParser {
    private DeepLinkParser() {
    }

    /** The asset id, or -1 when the link names none. */
    public static long parseAssetId(@Nullable Uri uri) {
        if (uri == null) {
            return -1;
        }
        for (String name : new String[] {"assetId", "id"}) {
            long id = toId(uri.isHierarchical() ? uri.getQueryParameter(name) : null);
            if (id != -1) {
                return id;
            }
        }
        List<String> segments = uri.getPathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            long id = toId(segments.get(i));
            if (id != -1) {
                return id;
            }
        }
        return -1;
    }

    private static long toId(@Nullable String text) {
        if (text == null || !text.matches("\\d{1,18}")) {
            return -1;
        }
        return Long.parseLong(text);
    }
}
