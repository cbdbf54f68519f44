// Stand-in for the Adobe Media SDK / MediaHeartbeat (not served by any registry here): only the members this app calls.
package com.adobe.primetime.va.simple;

import android.util.Log;
import java.util.Map;

/**
 * Tracks one media session at a time: the calls move the session state and are logged (with debugLogging) together
 * with the delegate's playhead. No tracking server is reached.
 */
public class MediaHeartbeat {
    private static final String TAG = "MediaHeartbeat";

    public enum Event {
        AdBreakStart, AdBreakComplete, AdStart, AdComplete, SeekStart, SeekComplete, BufferStart, BufferComplete
    }

    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;
    private MediaObject session;
    private boolean playing;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String mediaId, double length, String streamType) {
        MediaObject media = new MediaObject();
        media.setValue("name", name);
        media.setValue("mediaId", mediaId);
        media.setValue("length", length);
        media.setValue("streamType", streamType);
        return media;
    }

    public static MediaObject createAdBreakObject(String name, long position, double startTime) {
        MediaObject adBreak = new MediaObject();
        adBreak.setValue("name", name);
        adBreak.setValue("position", position);
        adBreak.setValue("startTime", startTime);
        return adBreak;
    }

    public static MediaObject createAdObject(String name, String adId, long position, double length) {
        MediaObject ad = new MediaObject();
        ad.setValue("name", name);
        ad.setValue("adId", adId);
        ad.setValue("position", position);
        ad.setValue("length", length);
        return ad;
    }

    public static MediaObject createQoSObject(long bitrate, double startupTime, double fps, long droppedFrames) {
        MediaObject qos = new MediaObject();
        qos.setValue("bitrate", bitrate);
        qos.setValue("startupTime", startupTime);
        qos.setValue("fps", fps);
        qos.setValue("droppedFrames", droppedFrames);
        return qos;
    }

    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        session = mediaInfo;
        playing = false;
        record("sessionStart " + mediaInfo + " " + contextData);
    }

    public void trackPlay() {
        if (session == null) return;
        playing = true;
        record("play");
    }

    public void trackPause() {
        if (session == null) return;
        playing = false;
        record("pause");
    }

    public void trackComplete() {
        if (session == null) return;
        playing = false;
        record("complete");
    }

    public void trackSessionEnd() {
        if (session == null) return;
        record("sessionEnd");
        session = null;
        playing = false;
    }

    public void trackError(String errorId) {
        if (session == null) return;
        record("error " + errorId);
    }

    /**
     * AdBreak, Ad, Seek and Buffer events change no state in this stub, so playing stays as it
     * was. The Media SDK tracks ad, seek and buffer state from them.
     */
    public void trackEvent(Event event, MediaObject info, Map<String, String> contextData) {
        if (session == null) return;
        record(event + (info != null ? " " + info : "") + (contextData != null ? " " + contextData : ""));
    }

    private void record(String call) {
        // The delegate is read only here, and only when debugLogging is on. The Media SDK also
        // polls the playhead on its own timer while a session runs, to send heartbeats.
        if (config != null && Boolean.TRUE.equals(config.debugLogging)) {
            Log.d(TAG, call + " at " + delegate.getCurrentPlaybackTime() + " s, playing=" + playing
                    + ", qos=" + delegate.getQoSObject());
        }
    }
}
