/*
 * Null-tolerant helpers for two map kinds: the AnalyticsDataKey map, which can be written and read
 * with optional consume-on-read, and the AnalyticsMetadata map, read with a fallback default.
 */
package fi.welnevik.analytics;

import androidx.annotation.Nullable;

import java.util.Map;

public class AnalyticsUtil {

    public enum AnalyticsDataKey {
        ANALYTICS_DATA_PUSH_ID
    }

    public static void putAnalyticsData(Map<AnalyticsDataKey, Object> analyticsData,
                                        AnalyticsDataKey key, Object value) {
        // A null map, key or value makes the call a silent no-op, so these maps never receive null
        // values from here.
        if (analyticsData == null || key == null || value == null) {
            return;
        }

        analyticsData.put(key, value);
    }

    @Nullable
    public static Object findMetadataOrNull(Map<AnalyticsDataKey, Object> map,
                                      AnalyticsDataKey key, boolean removeAfter) {
        if (map == null || map.isEmpty() || key == null) {
            return null;
        }

        // With removeAfter true the entry is consumed, so a second lookup returns null.
        if (!map.containsKey(key)) {
            return null;
        }

        Object value = map.get(key);
        if (removeAfter) {
            map.remove(key);
        }
        return value;
    }

    @Nullable
    public static Object getMetadata(
            Map<AnalyticsManager.AnalyticsMetadata, Object> metadata,
            AnalyticsManager.AnalyticsMetadata key, @Nullable Object defaultValue) {
        // A key present with a null value returns null; defaultValue is used only when the map is
        // null or lacks the key.
        if (metadata != null && metadata.containsKey(key)) {
            return metadata.get(key);
        }
        return defaultValue;
    }
}
