/*
 * Builds the two things DRM playback needs: a Widevine session manager that sends license requests
 * over HTTP to the given URL, and a DASH media source that uses it. The caller gets the manager
 * first and then passes it to buildMediaSource. With a null manager, the source keeps the
 * factory's default DRM handling. Subclasses replace only the source and keep this session
 * manager.
 */
package fi.welnevik.playback;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.Map;

import fi.welnevik.domain.Play;
import fi.welnevik.domain.Stream;
import fi.welnevik.domain.Video;

/**
 * Widevine DASH playback: a session manager that asks the stream's license server (with the
 * stream's license headers), on the L3 security level when asked to, and a DASH source.
 */
class DefaultDrmDelegate implements DrmDelegate {

    @Override
    public DefaultDrmSessionManager getSessionManager(Context context, String licenseUrl,
                                                      boolean forceL3, @Nullable Stream stream) {
        // The callback posts each key request to licenseUrl through an HTTP data source that
        // carries the app's user agent.
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(licenseUrl,
                new DefaultHttpDataSourceFactory(userAgent(context)));
        // With no stream, or a stream without a header map, the requests go out with no extra
        // properties.
        Map<String, String> headers = stream != null ? stream.getLicenseHeaders() : null;
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Each header becomes a key request property, so it is sent with every license
                // request this callback makes; a repeated key replaces the earlier value.
                callback.setKeyRequestProperty(header.getKey(), header.getValue());
            }
        }
        return new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, uuid -> mediaDrm(uuid, forceL3))
                .build(callback);
    }

    @Override
    public MediaSource buildMediaSource(Context context, Play response, Video video, String url,
                                        @Nullable DrmSessionManager drmSessionManager) {
        DashMediaSource.Factory factory =
                new DashMediaSource.Factory(new DefaultDataSourceFactory(context, userAgent(context)));
        if (drmSessionManager != null) {
            factory.setDrmSessionManager(drmSessionManager);
        }
        return factory.createMediaSource(MediaItem.fromUri(url));
    }

    static String userAgent(Context context) {
        return com.google.android.exoplayer2.util.Util.getUserAgent(context, "WelneVikAndroid");
    }

    /**
     * A failed Widevine setup surfaces as an unchecked IllegalStateException, because the provider
     * cannot throw the checked UnsupportedDrmException. The security level is set right after
     * creation, before any session opens on this instance.
     */
    private static ExoMediaDrm mediaDrm(java.util.UUID uuid, boolean forceL3) {
        try {
            FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(uuid);
            if (forceL3) {
                drm.setPropertyString("securityLevel", "L3");
            }
            return drm;
        } catch (UnsupportedDrmException e) {
            throw new IllegalStateException(e);
        }
    }
}
