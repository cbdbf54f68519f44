package fi.welnevik.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import config.AppConfig;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.PlaybackEvents;
import fi.welnevik.domain.StreamRule;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.VideoDataObject;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.subjects.ReplaySubject;
import session.PlaybackSessionStopper;

/** What the player reports of a viewing to the backend: its start, its progress, watched videos and playback events. */
public final class PlaybackReporter {
    private static final String TAG = "PlaybackReporter";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private PlaybackReporter() {
    }

    /**
     * Opens the playback session: the backend gets the video's viewing event (progress 1 of its length). The
     * answer (null when nothing is sent) is emitted once; PlaybackSessionStopper.stop cancels a report still on its way.
     */
    public static Observable<Void> startSession(VideoDataObject videoDataObject, Context context) {
        Video video = videoDataObject.getVideo();
        ReplaySubject<Void> answer = ReplaySubject.create();
        PlaybackSessionStopper.open(
                ApiWrapper.reportViewingEvent(video, video == null ? 0 : video.getDuration() * 1000L, false)
                        .subscribe(answer));
        return answer;
    }

    /** Saves the position reached (adjusted as the backend's rules say); true when it is at the end. */
    public static boolean updateViewingHistory(Video video, long positionMs, long durationMs, StreamRule rule,
                                               boolean isLive, Context context) {
        Log.d(TAG, "progress " + positionMs + "/" + durationMs + (isLive ? " (live)" : ""));
        return ApiWrapper.saveWatchProgress(video, positionMs, durationMs, rule, false);
    }

    /** Records the video as watched to its end; live videos keep no history. */
    public static void markWatched(Video video, long durationMs, boolean isLive, Context context) {
        if (!isLive) {
            ApiWrapper.reportPlaybackHistory(video, durationMs, false);
        }
    }

    /** Gives a video a start position, so it shows as started; emits true once sent, false for a live video. */
    public static Observable<Boolean> addDummyStartPosition(Video video, long durationMs, boolean isLive,
                                                            Context context) {
        if (isLive) {
            return Observable.just(false);
        }
        return ApiWrapper.reportViewingEvent(video, durationMs, false).map(unused -> true);
    }

    /** Posts the events to the configured playback-events address, under the video's id. */
    public static void sendPlaybackEvents(Video video, String url, PlaybackEvents events, Context context) {
        String address = (url.endsWith("/") ? url : url + "/") + video.getId();
        Request request = new Request.Builder()
                .url(address)
                .post(RequestBody.create(JSON, new com.google.gson.Gson().toJson(events)))
                .build();
        AppConfig.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "playback events not sent: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
