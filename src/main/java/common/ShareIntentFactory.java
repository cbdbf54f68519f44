package common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

import config.AppConfig;
import fi.welnevik.domain.Video;

/**
 * Share intents of the older app's videos: the title and the video's address on the web site that the fetched
 * configuration names, "SITE/slug-of-the-title-ID", whose last segment the app's deep links read the id from.
 */
public final class ShareIntentFactory {
    private ShareIntentFactory() {
    }

    /** A video can be shared once it has an id and the configuration a web site. */
    public static boolean canShare(Video video) {
        return video != null && video.getId() > 0 && !TextUtils.isEmpty(AppConfig.getConfig().getWebSiteUrl());
    }

    public static Intent createShareIntent(Context context, Video video) {
        return createShareIntentWithUrl(context, video, videoUrl(video));
    }

    /** Shares the video under the given address (a news clip under the news site's page). */
    public static Intent createShareIntentWithUrl(Context context, Video video, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(video.getTitle()) ? url : video.getTitle() + "\n" + url);
        return intent;
    }

    private static String videoUrl(Video video) {
        String title = video.getTitle() == null ? "" : video.getTitle().toLowerCase(Locale.ROOT);
        String slug = title.replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-|-$", "");
        String site = AppConfig.getConfig().getWebSiteUrl();
        return site + "/" + (slug.isEmpty() ? "" : slug + "-") + video.getId();
    }
}
