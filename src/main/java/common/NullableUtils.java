package common;

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.domain.Video;

/** The older app's null-safe list helpers. */
public final class NullableUtils {
    private NullableUtils() {
    }

    /** The list's entries that are not null, in order; empty for a null list. */
    public static <T> List<T> withoutNulls(List<T> list) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The video broadcast last among those with a broadcast time; null when none has one. */
    public static Video latest(List<Video> videos) {
        Video latest = null;
        for (Video video : withoutNulls(videos)) {
            if (video.getLiveBroadcastTime() != null
                    && (latest == null || video.getLiveBroadcastTime().isAfter(latest.getLiveBroadcastTime()))) {
                latest = video;
            }
        }
        return latest;
    }
}
