package common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

import config.AppConfig;
import fi.welnevik.R;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.PlaybackEvent;

/** The older app's checks of a video, of its viewer and of the screen it plays on. */
public final class VideoUtils {
    private VideoUtils() {
    }

    /** A video tagged as news. */
    public static boolean isNewsVideo(Video video) {
        return video != null && video.isNewsContent();
    }

    /** A news video broadcast live. */
    public static boolean isNewsLive(Video video) {
        return isNewsVideo(video) && video.isLive();
    }

    /** The round-the-clock news channel: a news video that is a channel. */
    public static boolean isNews24(Video video) {
        return isNewsVideo(video) && video.isChannel();
    }

    /** Ads play for viewers without an active subscription, signed out ones included. */
    public static boolean shouldShowAds(User user) {
        return user == null || !user.hasActiveSubscription();
    }

    /** Picture-in-picture is for signed-in viewers. */
    public static boolean isPipDisabled(User user) {
        return user == null || !user.isLoggedIn();
    }

    /** Rewinding the news stream from a push is a feature of the fetched configuration. */
    public static boolean isRewindSupported() {
        return AppConfig.getInstance().getFeatures().news24PushVideoRewind;
    }

    /** The system's auto-rotate setting. */
    public static boolean isAutoRotateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The height of the activity's display in pixels. */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The numeric id in a link's segment ("123", "0123 ", "123?x") as the services take it; null when it has none. */
    public static String normalizeId(String contentId) {
        if (contentId == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : contentId.trim().toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        if (digits.length() == 0) {
            return null;
        }
        return String.valueOf(Long.parseLong(digits.toString()));
    }

    /**
     * The heading of a drawer of the program's videos: the program's title, with the video's season when the
     * drawer lists its episodes ("Season 2: Title"); null without a program, so the caller falls back.
     */
    public static String buildEpisodeTitle(Context context, Video video, PlaybackEvent.EventType type, Category category) {
        if (category == null || category.getTitle() == null) {
            return null;
        }
        if (type == PlaybackEvent.EventType.EPISODE_VIDEOS_LOADED && video != null && video.getSeason() > 0) {
            return context.getString(R.string.subtitle_with_season_number, video.getSeason(), category.getTitle());
        }
        return category.getTitle();
    }
}
