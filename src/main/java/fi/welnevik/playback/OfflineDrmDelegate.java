/*
 * Replaces the default delegate's DASH source with a progressive source, which reads one media
 * file at the URL rather than a manifest. It keeps the inherited Widevine session manager and user
 * agent.
 */
package fi.welnevik.playback;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import fi.welnevik.domain.Play;
import fi.welnevik.domain.Video;

/** Progressive (mlv) streams: the Widevine session of the default delegate over a progressive source. */
class OfflineDrmDelegate extends DefaultDrmDelegate {

    @Override
    public MediaSource buildMediaSource(Context context, Play response, Video video, String url,
                                        @Nullable DrmSessionManager drmSessionManager) {
        ProgressiveMediaSource.Factory factory =
                new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context, userAgent(context)));
        // Only a non-null manager is set; otherwise the factory's default DRM handling stays.
        if (drmSessionManager != null) {
            factory.setDrmSessionManager(drmSessionManager);
        }
        // Only the URL shapes the source; the response and video arguments play no part in it.
        return factory.createMediaSource(MediaItem.fromUri(url));
    }
}
