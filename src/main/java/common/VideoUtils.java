package common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

import config.AppConfig;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;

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
     * The title of a player's quick-switch list: channels and live videos by kind, episodes by the
     * series (with the playing season); null where the caller's own fallback applies.
     */
    public static String getQuickSwitchTitle(Context context, Video video,
                                             fi.welnevik.playback.PlaybackEvent.EventType type,
                                             fi.welnevik.domain.Category category) {
        switch (type) {
            case CHANNELS_LOADED:
                return context.getString(fi.welnevik.R.string.channels);
            case CONCURRENT_LIVE_VIDEOS_LOADED:
                return context.getString(fi.welnevik.R.string.player_live_videos);
            case RELATED_VIDEOS_LOADED:
                return null;
            default:
                if (category == null) {
                    return null;
                }
                return video != null && video.getSeason() > 0
                        ? context.getString(fi.welnevik.R.string.quick_switch_title_season, category.getTitle(), video.getSeason())
                        : category.getTitle();
        }
    }

    /** Whether the device shows search's promotions on their own, as a phone does (a tablet lists them in its grid). */
    public static boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
