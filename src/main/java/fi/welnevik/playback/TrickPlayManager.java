/*
 * Hands out one TrickPlay per asset id through a process-wide instance, keeping at most three in a
 * least-recently-used cache.
 */
package fi.welnevik.playback;

import android.content.Context;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrickPlayManager {
    private static final String TAG = "TrickPlayManager";

    @Nullable
    private static TrickPlayManager INSTANCE = null;

    private final Context applicationContext;

    private final LruCache<Long, TrickPlay> trickPlayCache = new LruCache<Long, TrickPlay>(3) {
        @Override
        protected TrickPlay create(Long assetId) {
            // On a miss the cache builds a new TrickPlay, which starts its own fetch, so
            // getTrickPlay never returns null. Evicted entries are rebuilt and refetched on their
            // next request.
            return new TrickPlay(assetId, applicationContext);
        }
    };

    private TrickPlayManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static TrickPlayManager getInstance(Context applicationContext) {
        // Only the first call's context is kept; later contexts are ignored.
        if (INSTANCE == null) {
            INSTANCE = new TrickPlayManager(applicationContext);
        }
        return INSTANCE;
    }

    @NonNull
    public TrickPlay getTrickPlay(long assetId) {
        return trickPlayCache.get(assetId);
    }
}
