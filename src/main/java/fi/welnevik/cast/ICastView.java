/*
 * Declares what a cast player screen must offer. Methods receive playback status, receiver
 * messages and video info to display. The messages cover episodes, audio tracks, captions, stream
 * type, live progress and ad breaks. getUserInteractions goes the other way: it is an RxJava
 * Observable through which the screen emits UserEvent objects to whoever subscribes.
 */
package fi.welnevik.cast;

import com.google.android.gms.cast.MediaStatus;

import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Video;

import java.util.List;

import rx.Observable;

public interface ICastView {
    void showDebugErrorToast(Throwable error);
    void showContentSwitchLoading();
    void newVideoLoaded();
    void tearDownView();
    void showOperatorExit(String title, String message);
    /**
     * Receives time values already formatted as strings plus a progress value, so the view only
     * displays them.
     */
    void updatePlayerStatus(long playProgress,
                            String currentTime,
                            String endTime,
                            String textRemaining,
                            List<String> activeAudioTracks);

    void updateVideoInfo(Video video, String caption);
    /**
     * The stream of taps and choices made on the screen, each wrapped in a UserEvent.
     */
    Observable<UserEvent> getUserInteractions();

    /**
     * Takes the raw MediaStatus from the receiver, unlike the app-specific message types below.
     */
    void updateReceiverPlayerStatus(MediaStatus status);

    void updateNextEpisodeDrawer(NextEpisodeMessage nextEpisodeMessage);
    void updateNextEpisodeButton(NextEpisodeAssetIdMessage nextEpisodeAssetIdMessage);

    void updateAudioTracks(AvailableAudioTracksMessage availableAudioTracksMessage);
    void updateActiveAudioTrack(ActiveAudioTrackMessage activeAudioTrackMessage);
    void updateCaptions(AvailableCaptionsMessage captionsMessage);

    void updateStreamType(StreamTypeMessage streamTypeMessage);
    void updateLiveProgress(LiveProgressMessage liveProgressMessage);
    void onProgressChanged(ProgressMessage progressMessage);

    void updateAdBreakStatus(PlayerStatusMessage playerStatusMessage);
    void setImage(ImageList images);

    void onAdClipStarted(AdBreakClipStartedMessage adBreakClipStartedMessage);
    void onAdBreakCompleted(AdBreakEndedMessage adBreakEndedMessage);
}
