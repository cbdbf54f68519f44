/*
 * Defines the DRM-specific steps of player setup: building a DRM session manager from a license
 * URL and optional stream, then a media source that may use it.
 */
package fi.welnevik.playback;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;

import fi.welnevik.domain.Play;
import fi.welnevik.domain.Stream;
import fi.welnevik.domain.Video;

interface DrmDelegate {

    DefaultDrmSessionManager getSessionManager(Context context, String licenseUrl,
                                               boolean playWhenReady, @Nullable Stream stream);

    /**
     * The session manager may be null, so implementations must handle building a source without
     * one.
     */
    MediaSource buildMediaSource(Context context, Play response, Video video, String userAgent,
                                 @Nullable DrmSessionManager drmSessionManager);

}
