/*
 * Drives a Cast receiver for video playback: it follows the current cast session, exchanges JSON
 * messages on the receiver's custom namespace and loads media through RemoteMediaClient. The
 * constructor starts a CastSessionListener, and each session it reports is bound with
 * setMediaSession and asked for its player status. Public startCasting calls wait in
 * startPostponedCastStartOptions until the first playerStatus reply arrives. Casting then fetches
 * the video through ApiWrapper, sends environment, asset id, token and audio-language messages,
 * and loads a MediaInfo. Incoming messages are parsed by type and passed to the
 * RemoteMediaListener, while pauseMediaSession detaches callbacks and nulls the session, listeners
 * and manager.
 */
package fi.welnevik.cast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;

import fi.welnevik.R;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.ContentTags;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Video;

import common.BooleanConverter;
import common.DeviceUtils;
import common.ErrorReporter;
import common.LocaleChecks;
import common.UserRepository;

import config.AppConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Extends RemoteMediaClient.Callback so that setMediaSession can register this object on the
 * session's client, which routes status changes into onStatusUpdated.
 */
public class CastMediaController extends RemoteMediaClient.Callback {

    /**
     * One-shot hook that the constructor's session callback sets and the playerStatus message
     * handler fires.
     */
    public interface PlayerStatusMessageListener {
        void onPlayerStatusReceived();
    }

    private static final String TAG = CastMediaController.class.getName();
    /**
     * Read from a string resource in the constructor. sendMessage, the message-received
     * registration and both removals all use it, so they always address the same namespace.
     */
    private final String CAST_NAMESPACE;

    /**
     * Extends Throwable, not Exception. This class never throws it; it is only built and handed to
     * onCastError and ErrorReporter.report.
     */
    public static class SendMessageFailedException extends Throwable {

        private String message;

        public SendMessageFailedException(Status status) {
            message = "Could not load data to remote media client, resulting status " + status
                    .toString();
        }

        public SendMessageFailedException(String namespace, Status status) {
            message = "Could not send message to namespace " + namespace
                    + ", resulting status " + status.toString();
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    /**
     * nextEpisodeToRemoteMediaClient turns each value into the receiver's "start", "skip" or
     * "cancel" string.
     */
    public static enum NextEpisode {
        START,
        SKIP,
        CANCEL
    }

    /**
     * Annotated for Parceler, which reads and writes the three public fields directly; that is why
     * it has a no-argument constructor.
     */
    @Parcel
    public static class CastStartOptions {
        /**
         * Sentinel for "no position": loadDataToRemoteMediaClient sets a play position on the load
         * options only when the value differs from -1.
         */
        private static final long PLAY_POSITION_NOT_SET = -1;
        public long assetId;
        public long playPosition = PLAY_POSITION_NOT_SET;
        public boolean forceStart;

        public CastStartOptions() {
            // Empty constructor is needed for the parcel library to be able to instantiate
            // the class
        }

        public CastStartOptions(long assetId) {
            this.assetId = assetId;
        }

        public void setForceStart(boolean forceStart) {
            this.forceStart = forceStart;
        }

        public void setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
        }

        @NonNull
        @Override
        public String toString() {
            return "CastStartOptions{" +
                    "assetId=" + assetId +
                    ", playPosition=" + playPosition +
                    ", forceStart=" + forceStart +
                    '}';
        }
    }
    
    /**
     * Gets media status updates, errors, and the typed messages parsed from the receiver's
     * namespace traffic.
     */
    public interface RemoteMediaListener {
        void onStatusChanged(MediaStatus status);
        void onCastError(Throwable e);
        void onMessageReceived(CastMessage castMessage);
    }

    /**
     * Holds a start request made before the receiver was ready. A later postponed call replaces
     * it, and the playerStatus hook uses it once and then clears it.
     */
    private CastStartOptions startPostponedCastStartOptions;

    private PlayerStatusMessageListener playerStatusMessageListener;
    /**
     * Updated by HQFilterEnabled and playerStatus messages; isHqFilterEnabled reports it.
     */
    private boolean hqFilterEnabled = false;
    /**
     * Updated by uhdCapable and playerStatus messages.
     */
    private boolean uhdCapable = false;
    private SessionManager sessionManager;
    private RemoteMediaListener remoteMediaListener;

    private CastSession castSession;

    /**
     * Set to true by the playerStatus hook. startCasting needs it, together with a connected
     * session, before it will cast right away.
     */
    private boolean initialStatusEventReceived = false;
    /**
     * Armed when a load succeeds, so that the next progressData message is dropped instead of
     * forwarded.
     */
    private boolean initialProgressEvent = false;

    public CastMediaController(Context context, RemoteMediaListener remoteMediaListener) {
        sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        CAST_NAMESPACE = context.getString(R.string.cast_receiver_namespace);
        this.remoteMediaListener = remoteMediaListener;

        // For each session, the hook is installed before the session is bound and the status
        // request is sent, so the playerStatus reply cannot arrive before there is a hook to
        // handle it.
        castSessionListener = new CastSessionListener(sessionManager, session -> {
            // A postponed cast is started once the receiver has reported its player status
            playerStatusMessageListener = () -> {
                // The postponed start runs first. Then the flag is set and the hook removes
                // itself, so only the first playerStatus reply after each session triggers this.
                if (startPostponedCastStartOptions != null) {
                    fetchVideoAndStartCasting(startPostponedCastStartOptions);
                    startPostponedCastStartOptions = null;
                }
                initialStatusEventReceived = true;
                playerStatusMessageListener = null;
            };
            setMediaSession(session);
            requestCustomPlayerStatus();
        });
        castSessionListener.startListening();
    }

    /**
     * The assetId put here travels with the loaded MediaInfo, and startCasting later reads it back
     * to tell whether the receiver already plays this asset. On JSONException it returns null, and
     * the media is built with no custom data.
     */
    private JSONObject createCustomData(Video video) {
        try {
            JSONObject customData = new JSONObject();
            customData.put("assetId", video.getId());
            return customData;
        } catch (JSONException e) {
            Log.d(TAG, "Exception creating customData, " + Log.getStackTraceString(e));
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * combineLatest emits once both sources have emitted, here once the video has loaded. Errors
     * are logged and passed to the listener.
     */
    private void fetchVideoAndStartCasting(CastStartOptions options) {
        // isHvodUser emits a single FALSE, so the pair's second value is false. For example,
        // assetId 42 gives startCasting(video42, playPosition, forceStart, false) on the main
        // thread.
        Observable.combineLatest(
                getVideo(options.assetId),
                isHvodUser(),
                Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                                startCasting(result.first,
                                        options.playPosition,
                                        options.forceStart,
                                        result.second),
                        throwable -> {
                            Log.d(TAG, Log.getStackTraceString(throwable));
                            if (remoteMediaListener != null) {
                                remoteMediaListener.onCastError(throwable);
                            }
                        }

                );
    }

    private Observable<Boolean> isHvodUser() {
        return Observable.just(Boolean.FALSE);
    }

    /**
     * Sends the actual load request through the current session's client. The result arrives
     * asynchronously in the callback below, not as a return value.
     */
    private void loadDataToRemoteMediaClient(MediaInfo mediaInfo,
                                             long playPosition,
                                             boolean isHvodSubscriber) {

        Log.d(TAG, "Load data to remote media client ");
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            remoteMediaListener.onCastError(new Exception("RemoteMediaClient is NULL"));
            return;
        }

        MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder();
        // -1 is CastStartOptions' "not set" marker. In that case the load options carry no
        // position.
        if (playPosition != -1) {
            builder.setPlayPosition(playPosition);
        }
        try {
            JSONObject customData = new JSONObject();
            // The filterHQ value depends only on whether the stream type is live, converted
            // through BooleanConverter.
            customData.put("filterHQ",
                    BooleanConverter.toValue(mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE));
            if (isHvodSubscriber) {
                customData.put("isHvodSubscriber", true);
            }
            builder.setCustomData(customData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Autoplay makes playback start as soon as the receiver has loaded the media.
        builder.setAutoplay(true);
        remoteMediaClient.load(mediaInfo,
                builder.build())
                .setResultCallback(mediaChannelResult -> {
                    if (mediaChannelResult.getStatus().isSuccess()) {
                        Log.d(TAG, "Media was loaded successfully");
                        initialProgressEvent = true;

                    } else {
                        Log.e(TAG, "Media load failed with Channel result status: " + mediaChannelResult.getStatus()
                                .getStatus() + ", status code: " + mediaChannelResult
                                .getStatus()
                                .getStatus()
                                .getStatusCode());
                        SendMessageFailedException e = new SendMessageFailedException(
                                mediaChannelResult.getStatus());
                        if (remoteMediaListener != null) {
                            remoteMediaListener.onCastError(e);
                        }
                        ErrorReporter.logError(TAG,
                                e.getMessage());
                        ErrorReporter.report(e);
                    }
                });
    }

    /**
     * Debug-only diagnostics about the current session and client. The catch-all keeps any failure
     * while reading state, such as a missing session, from reaching startCasting.
     */
    private void logCastStatusToLogcat() {

        try {
            CastSession session = sessionManager.getCurrentCastSession();
            RemoteMediaClient rmc = session.getRemoteMediaClient();

            Log.d(TAG, "castSession getApplicationStatus " + session.getApplicationStatus());
            if (session.getApplicationMetadata() != null) {
                Log.d(TAG, "castSession getApplicationMetadata " + session.getApplicationMetadata().toString());
            }
            if (rmc != null) {
                Log.d(TAG, "rmc HasMediaSession " + rmc.hasMediaSession());
                Log.d(TAG, "rmc isPlaying " + rmc.isPlaying());
                Log.d(TAG, "rmc isPlayingAd " + rmc.isPlayingAd());
                if (rmc.getMediaStatus() != null)
                    Log.d(TAG, "mediastatus is " + rmc.getMediaStatus().getPlayerState());
                else
                    Log.d(TAG, "mediastatus is null");

                MediaInfo mediaInfo = rmc.getMediaInfo();
                if (mediaInfo != null) {
                    Log.d(TAG, "mediainfo is, contentUrl: " + mediaInfo.getContentUrl() + ", contentType: " + mediaInfo.getContentType() +
                            ", customData: " + mediaInfo.getCustomData() + ", streamType: " + mediaInfo.getStreamType());
                } else {
                    Log.d(TAG, "mediainfo is null");
                }

                if (rmc.getLoadingItem() != null) {
                    Log.d(TAG, "loading item is " + rmc.getLoadingItem().getItemId());
                } else {
                    Log.d(TAG, "rmc loading item is null");
                }
                if (rmc.getCurrentItem() != null) {
                    Log.d(TAG, "rmc getCurrentItem " + rmc.getCurrentItem().getItemId());
                } else {
                    Log.d(TAG, "rmc getCurrentItem is null");
                }
            } else {
                Log.d(TAG, "rmc in null");
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in logging, " + Log.getStackTraceString(e));
        }
    }

    /**
     * The receiver's playerStatus answer is what fires the hook. An exception thrown while sending
     * is only logged, so session binding goes on.
     */
    private void requestCustomPlayerStatus() {
        try {
            sendMessage("{\"type\" : \"getPlayerStatus\"}");
        } catch (Exception e) {
            Log.d(TAG, "Failed to send player status fetch message");
        }
    }

    /**
     * Sending is asynchronous, and a failed delivery arrives later in the result callback.
     * Callers' try blocks only catch errors thrown while the send is being started.
     */
    private void sendMessage(String message) {
        if (DeviceUtils.isDebugBuild()) {
            Log.d("ReceiverMessages", "sending message: " + message);
        }
        castSession.sendMessage(CAST_NAMESPACE, message)
                .setResultCallback(status -> {
                    if (!status.isSuccess()) {
                        SendMessageFailedException e = new SendMessageFailedException(CAST_NAMESPACE,
                                status);
                        if (remoteMediaListener != null) {
                            remoteMediaListener.onCastError(e);
                        }
                        if (DeviceUtils.isDebugBuild()) {
                            Log.d(TAG, "Error when sending message " + message + " resulting status "
                                    + status.toString());
                        }

                        ErrorReporter.logWarning(TAG, "Error when sending message, resulting status "
                                + status.toString());
                        ErrorReporter.report(e);
                    } else if (DeviceUtils.isDebugBuild()) {
                        Log.d(TAG, "sent message " + message);
                    }
                });
    }

    /**
     * Registers a single callback for CAST_NAMESPACE. Each message must parse as a JSON object
     * with a "type" field, and a message without one is ignored silently.
     */
    private void setCastReceiverMessagesListener(CastSession castSession) {

        try {
            castSession.setMessageReceivedCallbacks(CAST_NAMESPACE, (castDevice, namespace, message) -> {

                try {
                    if (DeviceUtils.isDebugBuild()) {
                        Log.d("ReceiverMessages", "msg received: " + message);
                    }

                    // Text that is not a JSON object throws JSONException here, which the catch
                    // below reports and passes to onCastError.
                    JSONObject jsonObject = new JSONObject(message);
                    if (!jsonObject.has("type")) {
                        return;
                    }
                    String type = jsonObject.getString("type");

                    switch (type) {
                        // Parsed and logged only; nothing is forwarded.
                        case "mediaInformation":
                            MediaInformationMessage mediaInfoMessage = new Gson().fromJson(message, MediaInformationMessage.class);
                            Log.d(TAG, "media information " + mediaInfoMessage.getTitle() + " / " + mediaInfoMessage.getSubtitle());
                            break;
                        case "assetId":
                            AssetIdMessage assetIdMessage = new Gson().fromJson(message, AssetIdMessage.class);
                            Log.d(TAG, "Asset was started or changed " + assetIdMessage.getValue());
                            remoteMediaListener.onMessageReceived(assetIdMessage);
                            break;
                        case "availableCaptions":
                            AvailableCaptionsMessage camsg = new Gson().fromJson(message, AvailableCaptionsMessage.class);
                            Log.d(TAG, "captions received: " + camsg);
                            remoteMediaListener.onMessageReceived(camsg);
                            break;
                        case "availableAudioTracks":
                            AvailableAudioTracksMessage audioTracksMessage = new Gson().fromJson(message, AvailableAudioTracksMessage.class);
                            Log.d(TAG, "audio tracks received: " + audioTracksMessage);
                            remoteMediaListener.onMessageReceived(audioTracksMessage);
                            break;
                        case "activeAudioTrack":
                            ActiveAudioTrackMessage activeaudiosub = new Gson().fromJson(message, ActiveAudioTrackMessage.class);
                            Log.d(TAG, "active audio track received: " + activeaudiosub);
                            remoteMediaListener.onMessageReceived(activeaudiosub);
                            break;
                        case "MEDIA_STATUS":
                            // getString throws JSONException when the "message" field is missing,
                            // so this case goes to the error path.
                            Log.d(TAG, "GOT MEDIA STATUS " + jsonObject.getString("message"));
                            break;
                        case "INVALID_PLAYER_STATE":
                            // These receiver statuses are only logged; the listener is not told.
                            Log.d(TAG, "" + message);
                            break;
                        case "LOAD_FAILED":
                            Log.d(TAG, "" + message);
                            break;
                        case "LOAD_CANCELLED":
                            Log.d(TAG, "" + message);
                            break;
                        case "INVALID_REQUEST":
                            Log.d(TAG, "" + message);
                            break;

                        case "progressData":
                            // The first progress event after a successful load is skipped
                            if (initialProgressEvent) {
                                initialProgressEvent = false;
                                break;
                            }

                            // Gson maps the whole raw message onto the message class, and the
                            // typed object goes to the listener.
                            ProgressMessage progressMessage = new Gson().fromJson(message, ProgressMessage.class);
                            remoteMediaListener.onMessageReceived(progressMessage);
                            break;
                        case "liveProgressData":
                            LiveProgressMessage liveProgressMessage = new Gson().fromJson(message, LiveProgressMessage.class);
                            remoteMediaListener.onMessageReceived(liveProgressMessage);
                            break;
                        case "streamType":
                            StreamTypeMessage streamTypeMessage = new Gson().fromJson(message, StreamTypeMessage.class);
                            Log.d(TAG, "Stream type: " + streamTypeMessage);
                            remoteMediaListener.onMessageReceived(streamTypeMessage);
                            break;
                        case "adBreakClipStarted":
                            AdBreakClipStartedMessage adClipMessage = new Gson().fromJson(message, AdBreakClipStartedMessage.class);
                            remoteMediaListener.onMessageReceived(adClipMessage);
                            break;
                        case "adBreakEnded":
                            AdBreakEndedMessage adEndedMessage = new Gson().fromJson(message, AdBreakEndedMessage.class);
                            remoteMediaListener.onMessageReceived(adEndedMessage);
                            // Once an ad break ends, fresh media status is requested from the
                            // receiver; it comes back through onStatusUpdated.
                            if(castSession != null && castSession.getRemoteMediaClient() != null){
                                castSession.getRemoteMediaClient().requestStatus();
                            }
                            break;
                        case "uhdCapable":
                            UhdCapableMessage uhdMsg = new Gson().fromJson(message, UhdCapableMessage.class);
                            uhdCapable = uhdMsg.getValue();
                            Log.d(TAG, "uhd capable receiver " + uhdMsg.getValue());
                            break;
                        case "HQFilterEnabled":
                            HQFilterEnabledMessage msg = new Gson().fromJson(message, HQFilterEnabledMessage.class);
                            hqFilterEnabled = msg.getValue();
                            Log.d(TAG, "hq filter enabled " + msg.getValue());
                            break;
                        case "playerStatus":
                            // Both capability flags are refreshed before the listener and the
                            // one-shot hook run, so a postponed start sees the receiver's current
                            // values.
                            PlayerStatusMessage playerStatusMessage = new Gson().fromJson(message, PlayerStatusMessage.class);
                            hqFilterEnabled = playerStatusMessage.getHQFilterEnabled();
                            uhdCapable = playerStatusMessage.getUhdCapable();
                            remoteMediaListener.onMessageReceived(playerStatusMessage);
                            if (playerStatusMessageListener != null) {
                                playerStatusMessageListener.onPlayerStatusReceived();
                            }
                            break;
                        case "nextEpisodeAssetId":
                            NextEpisodeAssetIdMessage nextEpisodeAssetIdMessage = new Gson().fromJson(message, NextEpisodeAssetIdMessage.class);
                            Log.d(TAG, "next episode asset id " + nextEpisodeAssetIdMessage.getValue());
                            remoteMediaListener.onMessageReceived(nextEpisodeAssetIdMessage);
                            break;
                        case "next_episode":
                            NextEpisodeMessage nextEpisodeMessage = new Gson().fromJson(message, NextEpisodeMessage.class);
                            remoteMediaListener.onMessageReceived(nextEpisodeMessage);
                            break;
                        default:
                            // Unknown types are logged and nothing else happens.
                            Log.d(TAG, "No handler for " + type + ", message: " + message);
                            break;
                    }

                } catch (JSONException e) {
                    ErrorReporter.logError(TAG,
                            "Message received callback failed for message " + message);
                    ErrorReporter.report(e);
                    if (remoteMediaListener != null) {
                        remoteMediaListener.onCastError(e);
                    }
                }

            });
        } catch (IOException e) {
            Log.d(TAG, Log.getStackTraceString(e));
            ErrorReporter.logError(TAG,
                    "Message received callback failed, " + e.getMessage());
            ErrorReporter.report(e);
            if (remoteMediaListener != null) {
                remoteMediaListener.onCastError(e);
            }
        }
    }

    /**
     * Rebinds to a new session. A null session changes nothing. The old session's client callback
     * and namespace listener are removed before the new ones are attached, so messages are not
     * handled twice.
     */
    private void setMediaSession(CastSession castSession) {
        if (castSession == null) {
            return;
        }

        if (this.castSession != null) {
            RemoteMediaClient remoteMediaClient = this.castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(this);
            }

            try {
                this.castSession.removeMessageReceivedCallbacks(CAST_NAMESPACE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setCastReceiverMessagesListener(castSession);

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(this);
            // If the new client already has a media session, its status is pushed at once, so the
            // listener reflects playback that is already running.
            if (remoteMediaClient.hasMediaSession() && remoteMediaListener != null) {
                remoteMediaListener.onStatusChanged(remoteMediaClient.getMediaStatus());
            }
        }
        // Assigned last. requestCustomPlayerStatus, which the constructor calls right after this
        // method, sends through this field.
        this.castSession = castSession;
    }

    /**
     * Turns a Video into the MediaInfo for a load. Any exception is reported and gives null, and
     * startCasting then skips the load.
     */
    private MediaInfo videoToMediaInfo(Video video) {
        try {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

            String title = video.getTitle();
            String subtitle = video.getSubtitle();

            mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
            // A subtitle equal to the title is dropped. For example, title "News" and subtitle
            // "News" store only KEY_TITLE.
            if (!TextUtils.isEmpty(subtitle) && !subtitle.equals(title)) {
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
            }
            if (video.getImages() != null && !video.getImages().isEmpty()) {
                String posterImageUrl = ImageList.findImage(video.getImages(), 640,
                        360).getUrl();
                mediaMetadata.addImage(new WebImage(Uri.parse(posterImageUrl)));
            }
            JSONObject customData = createCustomData(video);
            // The content URL and type are fixed here. The asset itself is named by the assetId in
            // the custom data and in the separate assetId message.
            MediaInfo.Builder builder = new MediaInfo.Builder("http://vod.example/dummy.ism/Manifest")
                    .setContentType("text/xml")
                    .setMetadata(mediaMetadata)
                    .setCustomData(customData);

            // Any one of live streaming, channel or the CONSTANT_LIVE tag makes it live. The live
            // stream type also decides the filterHQ value sent at load time.
            if (video.isStreamingLive() || video.isChannel() || video.hasContentTag(ContentTags.CONSTANT_LIVE)) {
                builder.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
            } else {
                builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                builder.setStreamDuration(10800L);
            }
            builder.setMediaTracks(null);

            return builder.build();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            return null;
        }
    }

    /**
     * A null language sends nothing. Otherwise the language text is put into the JSON message as
     * it is.
     */
    public void audioLanguageToRemoteMediaClient(@Nullable String audioLanguage) {
        if (audioLanguage == null) {
            return;
        }

        try {
            String message = "{\"type\" : \"audioLanguage\", \"language\": \"" + audioLanguage
                    + "\"}";
            sendMessage(message);
        } catch (Exception e) {
            Log.d(TAG, "Could not set audio language");
        }
    }

    public void captionsToRemoteMediaClient(String locale, String kind) {
        try {
            String jsonMsg;
            // If either part is missing, captions are turned off. For example, locale "fi" and
            // kind "subtitles" send {"type" : "subtitleLanguageAndType", "locale": "fi", "kind":
            // "subtitles"}.
            if (locale == null || kind == null) {
                jsonMsg = "{\"type\" : \"disableCaptions\"}";
            } else {
                jsonMsg = "{\"type\" : \"subtitleLanguageAndType\", \"locale\": \"" + locale
                        + "\", \"kind\": \"" + kind + "\"}";
            }
            sendMessage(jsonMsg);
        } catch (Exception e) {
            Log.d(TAG, "Could not set captions");
        }
    }

    /**
     * Returns an empty string when there is no session or no device.
     */
    public String getCastDeviceName() {
        if (castSession != null && castSession.getCastDevice() != null) {
            return castSession.getCastDevice().getFriendlyName();
        }
        return "";
    }

    /**
     * Fetches the asset. The UHD variant is fetched instead only when useUhdAsset is true and
     * uhdId is positive, and useUhdAsset returns false, so the first video is emitted.
     */
    public Observable<Video> getVideo(long assetId) {
        return ApiWrapper.fetchVideoWithHistory(assetId, false)
                .flatMap(video -> {
                    if (useUhdAsset() && video.uhdId > 0) {
                        return ApiWrapper.fetchVideoWithHistory(video.uhdId, false);
                    } else {
                        return Observable.just(video);
                    }
                });
    }

    private boolean useUhdAsset(){
        return false;
    }

    /**
     * A session that is still connecting counts as a connection. After pauseMediaSession nulls
     * sessionManager, this returns false.
     */
    public boolean hasConnection() {
        if (sessionManager == null) {
            return false;
        }
        boolean hasConnection = false;
        Session session = sessionManager.getCurrentCastSession();
        if (session != null && (session.isConnected() || session.isConnecting())) {
            hasConnection = true;
        }
        return hasConnection;
    }

    public boolean isHqFilterEnabled() {
        return hqFilterEnabled;
    }

    public boolean isUhdCapable() {
        return false;
    }

    public void nextEpisodeToRemoteMediaClient(NextEpisode option) {
        switch (option) {
            case START:
                sendMessage("{\"type\" : \"nextEpisode\", \"value\" : \"start\"}");
                break;
            case SKIP:
                sendMessage("{\"type\" : \"nextEpisode\", \"value\" : \"skip\"}");
                break;
            case CANCEL:
                sendMessage("{\"type\" : \"nextEpisode\", \"value\" : \"cancel\"}");
                break;
            default:
                return;
        }
    }

    /**
     * Runs on the client where setMediaSession registered this object, and forwards status only
     * while a session is connected or connecting and has a client.
     */
    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        Log.d(TAG, "onStatusUpdated");

        // Notify the listener of updates.
        if (hasConnection() && castSession != null && castSession.getRemoteMediaClient() != null) {
            if (remoteMediaListener != null) {
                MediaStatus mediaStatus = castSession.getRemoteMediaClient().getMediaStatus();
                remoteMediaListener.onStatusChanged(mediaStatus);
            }
        }
    }

    /**
     * Stops the session listener first, then unregisters the client callback and the namespace
     * listener, and finally nulls the fields. After this, sends and listener calls find no session
     * or listener.
     */
    public void pauseMediaSession() {
        CastSessionListener castSessionListener = this.castSessionListener;
        if (castSessionListener != null) {
            castSessionListener.stopListening();
        }

        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (sessionManager != null && remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(this);
            }

            try {
                this.castSession.removeMessageReceivedCallbacks(CAST_NAMESPACE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.playerStatusMessageListener = null;
        this.castSessionListener = null;
        this.remoteMediaListener = null;
        this.sessionManager = null;
        this.castSession = null;
    }

    /**
     * The seek is sent only when exactAdvantage is true or the client is playing or paused;
     * otherwise the request is dropped silently. Any exception, such as one from a missing
     * session, is reported to the listener.
     */
    public void seekToRemoteMediaClient(long positionMs, boolean exactAdvantage) {
        try {
            RemoteMediaClient client = castSession.getRemoteMediaClient();
            if (exactAdvantage
                    || client.isPlaying()
                    || client.isPaused()) {
                client.seek(new MediaSeekOptions.Builder().setPosition(positionMs)
                        .build());
            }
        } catch (Exception e1) {
            Log.d(TAG, "Exception while seeking: Reason " + e1.getMessage());
            ErrorReporter.logError(TAG,
                    "Exception seeking: Reason " + e1.getMessage());
            ErrorReporter.report(e1);
            if (remoteMediaListener != null) {
                remoteMediaListener.onCastError(e1);
            }
        }
    }

    private CastSessionListener castSessionListener;

    /**
     * Casts at once only after the first playerStatus reply on a connected session. Otherwise the
     * options are stored, replacing any earlier ones. For example, a call made just after
     * connecting is stored and then run by the hook once the receiver answers.
     */
    public void startCasting(CastStartOptions castStartOptions) {
        Log.d(TAG, "Using castStartOptions: " + castStartOptions);
        if (initialStatusEventReceived && castSession != null &&
                castSession.isConnected()) {
            startPostponedCastStartOptions = null;
            fetchVideoAndStartCasting(castStartOptions);
        } else {
            startPostponedCastStartOptions = castStartOptions;
        }
    }

    /**
     * A playing client is paused and a buffering one is left alone; in every other state, play is
     * sent.
     */
    public void togglePlayPauseCommandToRemoteMediaClient() {
        try {
            RemoteMediaClient client = this.castSession.getRemoteMediaClient();
            if (client.isPlaying()) {
                client.pause();
            } else if (client.isPlaying() || client.isBuffering()) {
                Log.d(TAG, "Player is not in a state to play or pause");
            } else {
                client.play();
            }
        } catch (Exception e1) {
            Log.d(TAG,
                    "Exception while toggling play / pause: Reason " + e1.getMessage());
            ErrorReporter.logError(TAG,
                    "Exception while toggling play / pause: Reason " + e1.getMessage());
            ErrorReporter.report(e1);
            if (remoteMediaListener != null) {
                remoteMediaListener.onCastError(e1);
            }
        }
    }

    /**
     * Loads the video only when the receiver is not already on this asset. With no session or
     * client, needsCasting stays false and nothing is sent.
     */
    private void startCasting(Video video,
                              long playPosition,
                              boolean forceStart,
                              boolean isHvodSubscriber) {

        if (DeviceUtils.isDebugBuild()) {
            logCastStatusToLogcat();
        }
        long newAssetId = video.getId();
        try {
            boolean needsCasting = false;
                if (castSession != null &&
                        castSession.getRemoteMediaClient() != null) {
                    MediaInfo mediaInfo = castSession.getRemoteMediaClient()
                            .getMediaInfo();
                    // Casting is needed on forceStart, or when the current media, its custom data
                    // or its assetId is missing or different. For example, a receiver on assetId
                    // "42" with newAssetId 42 and forceStart false is left alone.
                    if (forceStart || mediaInfo == null || mediaInfo.getCustomData() == null || !mediaInfo.getCustomData().has("assetId") || !mediaInfo.getCustomData().getString("assetId").equals(Long.toString(newAssetId))) {
                        needsCasting = true;
                    }
                }
            if (needsCasting) {
                // Messages go in a fixed order before the load: environment ("test" only in debug
                // builds on the test environment), asset id, token if present, and audio language.
                sendMessage("{\"type\" : \"clientEnv\", \"value\" : \"" + (DeviceUtils.isDebugBuild() && AppConfig.isTestEnvironment() ? "test" : "prod")
                        + "\"}");
                sendMessage("{\"type\" : \"assetId\", \"value\" : \"" + newAssetId + "\"}");
                String authToken = UserRepository.getToken();
                if (authToken != null) {
                    sendMessage("{\"type\" : \"authorizationToken\", \"value\" : \"" + authToken
                            + "\"}");
                }

                audioLanguageToRemoteMediaClient(LocaleChecks.getAudioLanguage());

                // A null result means building the MediaInfo failed and was already reported, so
                // no load is sent.
                MediaInfo mediaInfo = videoToMediaInfo(video);
                if (mediaInfo != null) {
                    loadDataToRemoteMediaClient(mediaInfo, playPosition, isHvodSubscriber);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            if (remoteMediaListener != null) {
                remoteMediaListener.onCastError(e);
            }
        }
    }

}
