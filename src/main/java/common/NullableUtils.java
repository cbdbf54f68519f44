package common;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import fi.welnevik.R;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.Image;
import fi.welnevik.domain.ImageList;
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

    /** The value, or null when it is negative (an index or tab that is not set). */
    public static Integer nullIfNegative(int value) {
        return value < 0 ? null : value;
    }

    /** The value, or null when it is 0 or less (a setting the content does not give). */
    public static Long toLongOrNull(long value) {
        return value > 0 ? value : null;
    }

    /** The activity the context belongs to; null when it belongs to none. */
    public static FragmentActivity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof FragmentActivity) {
                return (FragmentActivity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /** Gives the view a background that fades from one colour at its top to the other at its bottom. */
    public static void fadeBackground(View view, int fromColor, int toColor) {
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{fromColor, toColor}));
    }

    /** The request for the best fitting of the images, with the placeholder shown until it loads. */
    public static RequestBuilder<Drawable> loadImages(RequestManager glide, List<Image> images) {
        return glide.load(new ImageList(images)).placeholder(R.drawable.image_placeholder);
    }

    /** Tells when a broadcast that can't be watched yet starts. */
    public static void showBroadcastTime(Context context, DateTime time) {
        Toast.makeText(context, context.getString(R.string.welnevik_label_starts_at, time.toString("d.M. HH:mm")),
                Toast.LENGTH_LONG).show();
    }

    /** Drops from each channel's schedule the programmes that have ended: it starts with the one on now. */
    public static void validateSchedule(List<CuratedItem> channels, DateTime now) {
        for (CuratedItem channel : withoutNulls(channels)) {
            List<Video> epg = withoutNulls(channel.epg);
            int onNow = 0;
            for (int i = 0; i < epg.size(); i++) {
                DateTime start = epg.get(i).getLiveBroadcastTime();
                if (start != null && !start.isAfter(now)) {
                    onNow = i;
                }
            }
            channel.epg = new ArrayList<>(epg.subList(Math.min(onNow, epg.size()), epg.size()));
        }
    }

    /** The earliest start after now of any channel's programme; null when none starts later. */
    public static DateTime nextEpgTime(List<CuratedItem> channels, DateTime now) {
        DateTime next = null;
        for (CuratedItem channel : withoutNulls(channels)) {
            for (Video video : withoutNulls(channel.epg)) {
                DateTime start = video.getLiveBroadcastTime();
                if (start != null && start.isAfter(now) && (next == null || start.isBefore(next))) {
                    next = start;
                }
            }
        }
        return next;
    }

    /** The HTTP failure behind a player error (its cause chain searched), or null when none is. */
    public static com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException findHttpException(
            Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) {
                return (com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) cause;
            }
            if (cause.getCause() == cause) {
                break;
            }
        }
        return null;
    }
}
