package common;

import android.content.Context;

import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.Stream;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.VideoDataObject;
import rx.Observable;

/**
 * The older app's play service: fetches a video (with the signed-in viewer's history) and its play
 * data, and picks the stream the player opens.
 */
public final class PlayApi {

    private static final PlayApi INSTANCE = new PlayApi();

    private PlayApi() {
    }

    public static PlayApi getInstance() {
        return INSTANCE;
    }

    /**
     * The video and its play data for one playback. The DAI stream is preferred; {@code online} asks
     * for the plain online stream instead and {@code useBackupStream} for the backup (MPD) stream
     * after the DAI one failed. Without an MPD stream the progressive (mlv) one is used.
     */
    public Observable<VideoDataObject> fetchVideoData(Context context, long assetId, boolean online,
                                                      boolean startMuted, boolean useBackupStream) {
        return UserRepository.observeCurrentUser()
                .flatMap(user -> ApiWrapper.fetchVideoWithHistory(assetId, user != null))
                .flatMap(video -> ApiWrapper.fetchPlay(String.valueOf(assetId), Stream.PROTOCOL_MPD)
                        .map(play -> videoData(video, play, online, startMuted, useBackupStream)));
    }

    private static VideoDataObject videoData(Video video, Play play, boolean online,
                                             boolean startMuted, boolean useBackupStream) {
        VideoDataObject data = new VideoDataObject();
        data.setVideo(video);
        data.setPlay(play);
        data.setStartMuted(startMuted);
        data.setUseFallbackStream(useBackupStream);
        data.setCanSeek(true);
        if (play.getStreams() != null) {
            Stream dai = online || useBackupStream ? null : Stream.getDefaultDaiStream(play.getStreams());
            Stream mpd = Stream.getDefaultMpdStream(play.getStreams());
            if (dai != null) {
                data.setDefaultStream(dai);
                data.setDefaultStreamType(Play.StreamType.DAI);
            } else if (mpd != null) {
                data.setDefaultStream(mpd);
                data.setDefaultStreamType(Play.StreamType.MPD);
            } else {
                data.setDefaultStream(Stream.getDefaultOfflineStream(play.getStreams()));
                data.setDefaultStreamType(Play.StreamType.OFFLINE);
            }
        }
        return data;
    }
}
