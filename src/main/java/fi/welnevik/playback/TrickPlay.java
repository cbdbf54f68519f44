/*
 * Provides trick-play preview thumbnails and seek positions for one asset. The constructor fetches
 * the tile-set description once through the configured API on an IO thread. It publishes the
 * result, or null on failure, into a replaying subject, and every public query waits on that
 * subject. A query picks a tile set by requested width and by a screenshot interval tied to the
 * video duration, finds the tile sheet covering a position, downloads it with Glide and cuts out
 * the single image. Tile time codes are shifted by the start set through setVideoStartMs, and
 * fetched tile indices are remembered per tile set so preloading skips them.
 */
package fi.welnevik.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.collect.Iterables;

import fi.welnevik.domain.trickplay.TrickPlayImage;
import fi.welnevik.domain.trickplay.TrickPlayTile;
import fi.welnevik.domain.trickplay.TrickPlayTileSet;
import fi.welnevik.domain.trickplay.VideoTrickPlay;

import config.AppConfig;
import services.TrickPlayApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class TrickPlay {
    private static final String TAG = "TrickPlay";

    /**
     * A preload range: preload fetches tiles overlapping this much before and after the position,
     * so the window is twice as wide.
     */
    public static final long PRELOAD_AROUND_MS = 300 * 1000;  // Five minutes

    /**
     * Minimum screenshot interval for videos of unknown duration or at least ten minutes long.
     */
    private static final int DEFAULT_MIN_SCREENSHOT_INTERVAL_S = 60;

    /**
     * Duration thresholds mapped to minimum intervals. Insertion order is kept so
     * getPreferredInterval meets the smallest threshold first: under one minute needs at least 5
     * s, and under ten minutes needs at least 20 s.
     */
    private static final Map<Long, Integer> MAX_DURATION_MS_TO_MIN_SCREENSHOT_INTERVAL_S = new LinkedHashMap<>(3);
    static {
        MAX_DURATION_MS_TO_MIN_SCREENSHOT_INTERVAL_S.put(60 * 1000L, 5);
        MAX_DURATION_MS_TO_MIN_SCREENSHOT_INTERVAL_S.put(10 * 60 * 1000L, 20);
    }

    /**
     * Identifies a tile set by image width and screenshot interval, so tile sets agreeing on both
     * share one preload record.
     */
    private static class TileSetKey {
        private final int imageWidth;
        private final int screenShotIntervalSeconds;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TileSetKey that = (TileSetKey) o;
            return imageWidth == that.imageWidth && screenShotIntervalSeconds == that.screenShotIntervalSeconds;
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageWidth, screenShotIntervalSeconds);
        }

        private TileSetKey(int imageWidth, int screenShotIntervalSeconds) {
            this.imageWidth = imageWidth;
            this.screenShotIntervalSeconds = screenShotIntervalSeconds;
        }
    }

    private final long assetId;
    private final Context applicationContext;

    /**
     * Replays the latest fetch result to late subscribers. It holds the data, or null when no API
     * exists, the data has no tile sets or the fetch failed. It stays empty until the fetch ends.
     */
    private final BehaviorSubject<VideoTrickPlay> dataSubject = BehaviorSubject.create();

    /**
     * Per tile set, the tile indices already requested from Glide; guarded by
     * preloadedIndicesLock, which getPreloadedIndices expects the caller to hold.
     */
    private final Map<TileSetKey, SparseBooleanArray> preloadedIndices = new HashMap<>(10);
    private final Object preloadedIndicesLock = new Object();

    /**
     * The last image cut and its bitmap, reused when the same image object is asked for again;
     * both change together under latestTileLock.
     */
    @Nullable
    private TrickPlayImage latestTile = null;
    @Nullable
    private Bitmap latestTileBitmap = null;
    private final Object latestTileLock = new Object();

    /**
     * Atomic because the setters and the Rx callbacks that read these values may run on different
     * threads. Both start at zero, so time codes are unshifted and the duration counts as unknown
     * until set.
     */
    private AtomicLong videoStartMs = new AtomicLong(0);
    private AtomicLong videoDurationMs = new AtomicLong(0);

    /**
     * Becomes true only after a successful fetch has published its data.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public TrickPlay(long assetId, Context applicationContext) {
        this.assetId = assetId;
        this.applicationContext = applicationContext;

        TrickPlayApi trickPlayApi = AppConfig.getTrickPlayApi();
        if (trickPlayApi == null) {
            Log.d("TrickPlay", "No trick play API available");
            // Publishing null still lets subscribers finish their chain: getPreviewImage emits
            // null, while getSeekPositions and preload filter it out.
            dataSubject.onNext(null);
            return;
        }

        trickPlayApi.getTrickPlayData(assetId)
                .subscribeOn(Schedulers.io())
                .subscribe(data -> {
                    List<TrickPlayTileSet> tileSets = data.getTileSets();
                    if (tileSets == null || tileSets.isEmpty()) {
                        Log.e(TAG, "No tileSets for trick play for asset " + assetId);
                        dataSubject.onNext(null);
                        return;
                    }

                    // Reset the preload state of each fetched tile set
                    tileSets.forEach(
                            tileSet -> {
                                synchronized (preloadedIndicesLock) {
                                    preloadedIndices.remove(getKey(tileSet));
                                }
                            }
                    );
                    // Sort tile sets to have lowest quality first
                    Collections.sort(tileSets, TrickPlayTileSet.LOWEST_QUALITY_COMPARATOR);

                    Log.d(TAG, "Fetched trick play for asset: " + assetId);
                    // Sorting before publishing matters: selectTileSet falls back to the first
                    // tile set, which the sort makes the lowest quality.
                    dataSubject.onNext(data);
                    loaded.set(true);
                }, t -> {
                    Log.e(TAG, "Could not fetch trick play for asset " + assetId, t);
                    loaded.set(false);
                    dataSubject.onNext(null);
                });
    }

    /**
     * Cuts a quadrant from the input.
     */
    @Nullable
    private Bitmap cutTile(Bitmap input, final TrickPlayImage image) {
        // Returns null when the image has no coordinates; otherwise copies the rectangle at (x, y)
        // of the image's width and height out of the full tile sheet.
        if (image.getCoordinates() == null) {
            return null;
        }
        return Bitmap.createBitmap(input
                , image.getCoordinates().getX()
                , image.getCoordinates().getY()
                , image.getWidth()
                , image.getHeight()
        );
    }

    /**
     * Adds a trailing slash when absent, so a configured base ending in "tiles" and one ending in
     * "tiles/" both give "tiles/".
     */
    private String getBaseUrl() {
        String url = AppConfig.getConfig().getTrickPlayUrl();

        return url + (url.endsWith("/") ? "" : "/");
    }

    /**
     * Walks the images in list order, keeping the last one at or before positionMs. At the first
     * image after it, it returns whichever of the two is nearer, with ties going to the later one.
     * Example: images at 10 000 and 20 000 ms with position 16 000 give differences of 6 000 and 4
     * 000, so the 20 000 ms image wins. Returns the last image when none is after the position,
     * and null only for a null or empty list.
     */
    @Nullable
    private TrickPlayImage getImageAtTime(TrickPlayTile input, long positionMs) {
        TrickPlayImage closest = null;

        List<TrickPlayImage> imageList = input.getImages();
        if (imageList == null) {
            return null;
        }
        for (final TrickPlayImage image : imageList) {
            long imagePositionMs = tileTimeCodeToVideoPositionMs(image.getTimeCode());
            // Images at negative positions, before the shifted start, never end the walk and can
            // only become the fallback.
            if (imagePositionMs >= 0 && imagePositionMs > positionMs) {
                if (closest == null) {
                    closest = image;
                } else {
                    long diff1 = Math.abs(positionMs - tileTimeCodeToVideoPositionMs(closest.getTimeCode()));
                    long diff2 = Math.abs(positionMs - imagePositionMs);
                    if (diff1 >= diff2) {
                        closest = image;
                    }
                }
                break;
            }
            closest = image;
        }

        return closest;
    }

    @NonNull
    private TileSetKey getKey(TrickPlayTileSet tileSet) {
        return new TileSetKey(tileSet.getImageWidth(), tileSet.getScreenShotIntervalSeconds());
    }

    /**
     * Finds the smallest screenshot interval among the tile sets that is not below the duration's
     * minimum. Example: a 300 000 ms video is under the ten-minute threshold, so the minimum is 20
     * s, and intervals 10, 30 and 60 give 30. For an unknown duration it returns 60 without
     * checking the tile sets. It returns Integer.MAX_VALUE when no interval qualifies, which makes
     * selectTileSet match nothing and fall back.
     */
    private static int getPreferredInterval(List<TrickPlayTileSet> inputTileSets, long videoDurationMs) {
        if (videoDurationMs <= 0) {
            return DEFAULT_MIN_SCREENSHOT_INTERVAL_S;
        }
        int minScreenshotIntervalS = DEFAULT_MIN_SCREENSHOT_INTERVAL_S;
        for (long key : MAX_DURATION_MS_TO_MIN_SCREENSHOT_INTERVAL_S.keySet()) {
            if (videoDurationMs < key) {
                minScreenshotIntervalS = MAX_DURATION_MS_TO_MIN_SCREENSHOT_INTERVAL_S.get(key);
                break;
            }
        }

        int preferredInterval = Integer.MAX_VALUE;

        for (TrickPlayTileSet tileSet : inputTileSets) {
            int iv = tileSet.getScreenShotIntervalSeconds();
            if (iv < preferredInterval && iv >= minScreenshotIntervalS) {
                preferredInterval = iv;
            }
        }

        return preferredInterval;
    }

    /**
     * Creates and stores an empty record on first use; callers must hold preloadedIndicesLock
     * because the map is a plain HashMap.
     */
    @NonNull
    private SparseBooleanArray getPreloadedIndices(TrickPlayTileSet tileSet) {
        TileSetKey key = getKey(tileSet);

        SparseBooleanArray ret = preloadedIndices.get(key);
        if (ret == null) {
            ret = new SparseBooleanArray();
            preloadedIndices.put(key, ret);
        }
        return ret;
    }

    @NonNull
    private Observable<Bitmap> getTileImage(final VideoTrickPlay input, final long positionMs, final int quality) {
        // Every failure along the way yields a single null rather than an error: no tile set, no
        // tiles, no tile covering the position or no image in it.
        final TrickPlayTileSet tileSet = selectTileSet(input, quality);
        if (tileSet == null) {
            Log.e(TAG, "No selected tileSet");
            return Observable.just(null);
        }
        final List<TrickPlayTile> tileList = tileSet.getTiles();
        if (tileList == null || tileList.isEmpty()) {
            Log.e(TAG, "TileSet contains no tiles: " + tileSet);
            return Observable.just(null);
        }

        // A tile covers a half-open range, start inclusive and end exclusive, both shifted by the
        // video start. A position equal to one tile's end therefore lands in the next tile; with
        // no covering tile the result is null.
        final TrickPlayTile tile = Iterables.find(tileList, t -> t != null
                && tileTimeCodeToVideoPositionMs(t.getTimeCodeStart()) <= positionMs
                && tileTimeCodeToVideoPositionMs(t.getTimeCodeEnd()) > positionMs
                , null);
        if (tile == null) {
            return Observable.just(null);
        }
        final TrickPlayImage trickPlayImage = getImageAtTime(tile, positionMs);
        if (trickPlayImage == null) {
            return Observable.just(null);
        }

        // Identity comparison: the same image object from the same published data reuses the cut
        // bitmap without a download.
        synchronized (latestTileLock) {
            if (latestTile == trickPlayImage && latestTileBitmap != null) {
                return Observable.just(latestTileBitmap);
            }
        }

        String url = getUrl(input, tile);

        // A BehaviorSubject keeps the bitmap even if Glide delivers it before the returned
        // Observable is subscribed. A failed load emits null, and clearing the target completes
        // the stream.
        BehaviorSubject<Bitmap> subject = BehaviorSubject.create();
        Glide
                .with(applicationContext)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        subject.onNext(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        subject.onCompleted();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        subject.onNext(null);
                    }
                });

        // The tile is marked as fetched when the request starts, not when it succeeds, so preload
        // will not request it again even after a failure.
        int idx = tileList.indexOf(tile);
        if (idx >= 0) {
            synchronized (preloadedIndicesLock) {
                getPreloadedIndices(tileSet).put(idx, true);
            }
        }

        // Each emitted tile sheet is cut to the chosen image and cached as the latest tile; null
        // passes through without touching the cache.
        return subject.map(bm -> {
            if (bm == null) {
                return null;
            }
            Bitmap cut = cutTile(bm, trickPlayImage);

            synchronized (latestTileLock) {
                latestTile = trickPlayImage;
                latestTileBitmap = cut;

                return latestTileBitmap;
            }
        });
    }

    /**
     * Gets a complete URL for downloading a tile.
     *
     * @return a URL.
     */
    @NonNull
    private String getUrl(VideoTrickPlay input, TrickPlayTile tile) {
        // The path is the base URL, asset id, the trick-play data's UUID and the tile file name,
        // separated by slashes.
        return getBaseUrl()
                + assetId
                + "/"
                + input.getUuid()
                + "/"
                + tile.getFileName();
    }

    public long getAssetId() {
        return assetId;
    }

    @NonNull
    public Observable<Bitmap> getPreviewImage(long positionMs, int quality) {
        // switchMap ties the result to the latest published data and drops a pending tile request
        // when new data arrives; nothing is emitted until the fetch ends.
        return dataSubject
                .switchMap(this.getDataFunc(positionMs, quality));
    }

    /**
     * Gets screenshot times for a trick play
     *
     * @return Observable containing the time as millis.
     */
    public Observable<long[]> getSeekPositions(int quality) {
        // Takes only the first published value, so if the fetch failed the Observable completes
        // without emitting; before the fetch ends it waits.
        return dataSubject
                .take(1)
                .filter(Objects::nonNull)
                .map(data -> getSeekPositions(data, quality));
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Fire-and-forget: waits for the first published data and does nothing when it is null.
     */
    public void preload(long positionMs, long preloadWidthMs, int quality) {
        dataSubject
                .take(1)
                .filter(Objects::nonNull)
                .subscribe(data -> preload(positionMs, preloadWidthMs, quality, data)
                        , t -> Log.e(TAG, "Could not preload", t));
    }

    public void setVideoDurationMs(long durationMs) {
        Log.d(TAG, "Video duration: " + durationMs + "s");
        videoDurationMs.set(durationMs);
    }

    public void setVideoStartMs(long startMs) {
        Log.d(TAG, "Video start at: " + startMs + "s");
        videoStartMs.set(startMs);
    }

    /**
     * Converts time code to video position by normalizing it using {@code videoStartMs}.
     */
    private long tileTimeCodeToVideoPositionMs(long timeCode) {
        // Time codes are in seconds and positions in milliseconds. Example: time code 120 with a
        // video start of 30 000 ms gives 90 000 ms.
        return (timeCode * 1000L) - videoStartMs.get();
    }

    @NonNull
    private Func1<VideoTrickPlay, Observable<Bitmap>> getDataFunc(long positionMs, int quality) {
        // A null from the subject, meaning no usable data, maps to a single null bitmap.
        return input -> {
            if (input == null) {
                return Observable.just(null);
            }
            return getTileImage(input, positionMs, quality);
        };
    }

    @Nullable
    private TrickPlayTileSet selectTileSet(VideoTrickPlay data, int width) {
        // Callers pass their quality argument as width, so quality acts as the minimum image
        // width.
        List<TrickPlayTileSet> tileSets = data.getTileSets();
        if (tileSets == null || tileSets.isEmpty()) {
            return null;
        }

        // The interval depends on the duration set so far. With no duration yet it is 60 s, and if
        // no tile set has that interval the fallback is used.
        final int preferredInterval = getPreferredInterval(tileSets, videoDurationMs.get());

        // First tile set at least as wide as requested with the preferred interval, else the first one
        return Iterables.find(tileSets
                , t -> t != null && t.getImageWidth() >= width && t.getScreenShotIntervalSeconds() == preferredInterval
                , tileSets.get(0));
    }

    @Nullable
    private long[] getSeekPositions(VideoTrickPlay data, int quality) {
        // Lists the shifted position of each image in tile order, skipping null tiles and tiles
        // without images. Returns null when no tile set is selected or it has no tile list.
        TrickPlayTileSet tileSet = selectTileSet(data, quality);
        if (tileSet == null || tileSet.getTiles() == null) {
            return null;
        }

        List<Long> times = new ArrayList<>(100);
        for (TrickPlayTile tile : tileSet.getTiles()) {
            if (tile == null || tile.getImages() == null) {
                continue;
            }
            for (TrickPlayImage image : tile.getImages()) {
                times.add(tileTimeCodeToVideoPositionMs(image.getTimeCode()));
            }
        }
        long[] ret = new long[times.size()];
        for (int i = 0; i < times.size(); ++i) {
            ret[i] = times.get(i);
        }
        return ret;
    }

    /**
     * Queues disk-cache downloads through Glide's downloadOnly for unmarked tiles overlapping the
     * window of preloadRangeMs on each side of the position, marking each one as it is queued.
     * Example: position 600 000 and range 300 000 give 300 000 to 900 000 ms, so a tile from 0 to
     * 100 000 ms is skipped.
     */
    private void preload(long positionMs, long preloadRangeMs, int quality, VideoTrickPlay input) {
        TrickPlayTileSet tileSet = selectTileSet(input, quality);
        if (tileSet == null) {
            Log.e(TAG, "No selected tileSet");
            return;
        }
        List<TrickPlayTile> tileList = tileSet.getTiles();
        if (tileList == null) {
            Log.e(TAG, "TileSet contains no tiles");
            return;
        }

        // The whole loop holds the lock, so concurrent preloads of the same tile set cannot queue
        // one tile twice.
        synchronized (preloadedIndicesLock) {
            SparseBooleanArray preloadedIndices = getPreloadedIndices(tileSet);

            final long startMs = positionMs - preloadRangeMs;
            final long endMs = positionMs + preloadRangeMs;

            Log.d(TAG, "Preload " + startMs + " to " + endMs);

            for (int i = 0; i < tileList.size(); ++i) {
                if (preloadedIndices.get(i, false)) {
                    // Already preloaded
                    continue;
                }

                final TrickPlayTile tile = tileList.get(i);
                if (tile == null) {
                    continue;
                }

                final long timeCodeStartMs = tileTimeCodeToVideoPositionMs(tile.getTimeCodeStart());
                final long timeCodeEndMs = tileTimeCodeToVideoPositionMs(tile.getTimeCodeEnd());

                // Tiles touching the window only at an edge are skipped, and so are tiles ending
                // at or before zero, which lie wholly before the shifted start.
                if (timeCodeStartMs >= endMs) {
                    continue;
                } else if (timeCodeEndMs <= startMs) {
                    continue;
                } else if (timeCodeEndMs <= 0) {
                    // Time code is before the beginning
                    continue;
                }

                // In range

                String url = getUrl(input, tile);
                Glide.with(applicationContext)
                        .downloadOnly()
                        .load(url)
                        .preload();

                // Marked before the download finishes, so a failed preload is not retried by later
                // preload calls.
                preloadedIndices.put(i, true);
                Log.d(TAG, "Preloaded " + url);
            }
        }

    }
}
