/*
 * Plays protected video content through an ExoPlayer instance and runs Pulse video ads on a
 * second, separate ExoPlayer that shares the same PlayerView and bandwidth meter. Commands arrive
 * as PlaybackEvent items through listenForEvents, and every state change, ad milestone and error
 * is published back through the single subject returned by events(). A FETCHED_VIDEO event stores
 * the VideoDataObject, chooses a DRM security level, builds the content player with a DRM delegate
 * picked by stream type, and lets the first onTracksChanged apply the initial seek and the quality
 * limits. AdManager callbacks pause the content player and move the view to the ad player for a
 * break; for DAI streams they tear the content player down and rebuild it from fresh play data
 * afterwards. Player errors go through recovery steps first (low-fps switch, DAI restart, L1
 * retry, fallback stream), and PLAYER_ERROR is emitted only when none of them takes over.
 */
package fi.welnevik.playback;

import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Iterables.getFirst;
import static fi.welnevik.playback.PlaybackEvent.EventType.AD_ERROR;
import static fi.welnevik.playback.PlaybackEvent.EventType.AD_FINISHED;
import static fi.welnevik.playback.PlaybackEvent.EventType.AD_STARTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.CAMERA_QUICKSWITCH_REQUESTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.DEVICE_SECURITY_LEVEL_FETCHED;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_BACKUP_DRM_KEY_REQUESTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_BUFFERING_COMPLETED;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_BUFFERING_STARTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_ERROR;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_FALLBACK_STREAM_REQUESTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.PLAYER_RESTART_REQUESTED;
import static fi.welnevik.playback.PlaybackEvent.EventType.REPORT_AD_CLICKED;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker.PlaylistStuckException;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.common.base.Predicate;
import com.velmenix.pulse.MediaFile;
import com.velmenix.pulse.PlayerState;
import com.velmenix.pulse.PulseAdError;
import com.velmenix.pulse.PulsePauseAd;
import com.velmenix.pulse.PulseVideoAd;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.SubtitleService;
import fi.welnevik.analytics.DaiExoplayer2AdAdapter;
import fi.welnevik.analytics.YouboraAnalytics;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.ApiLevelConfig;
import fi.welnevik.domain.ApiLevelRules;
import fi.welnevik.domain.ContentTags;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.QualityOption;
import fi.welnevik.domain.QualityOption.Type;
import fi.welnevik.domain.Video;
import fi.welnevik.errors.AdTimeoutException;
import fi.welnevik.errors.ExoPlayerHighFpsException;
import fi.welnevik.errors.ExoPlayerInvalidResponseCode400Exception;
import fi.welnevik.errors.ExoPlayerInvalidResponseCode500Exception;
import fi.welnevik.errors.ExoPlayerInvalidResponseCodeException;
import fi.welnevik.errors.VelnodexException;
import fi.welnevik.util.DeviceSecurityLevelFetcher;

import common.DebugAssert;
import common.ErrorReporter;
import common.LocaleChecks;
import common.NullableUtils;
import common.PlayApi;
import common.VideoUtils;
import common.DeviceUtils;

import config.AppConfig;

import scteparser.ScteParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import scte.ScteEvent;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import ads.AdStartedInfo;
import ads.YospaceAd;

import velnodex.DaiPlayerListener;
import velnodex.VelnodexManager;

/**
 * Listens to the content player's events, to AdManager's ad playback callbacks and to
 * VelnodexManager's in-stream ad callbacks, so one object owns all three sources of state. Nothing
 * plays until a FETCHED_VIDEO event arrives through listenForEvents.
 */
@SuppressWarnings("PrivateMemberName")
public class DrmPlayer implements Player.EventListener,
                                  AdManager.AdPlaybackListener,
                                  VelnodexManager.VelnodexListener {

  /**
   * Bits per second given as the starting estimate to the shared bandwidth meter, so the first
   * adaptive choice on either player starts from 112 kbit/s until real measurements replace it.
   */
  public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE_MOBILE = 112_000;

  public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE_TV = 2_100_000;

  private static final String TAG = DrmPlayer.class.getName();
  /**
   * Seconds that the config refetch in restartDaiStreamIfAvailable may take; on timeout
   * onErrorReturn yields null and the restart goes ahead with the config already held.
   */
  private static final long CONFIG_REFRESH_TIMEOUT_S = 3L;
  private final boolean USE_EXOPLAYERS_ON_METADATA_CALLBACK = false;
  private final PlayerStateViewModel playerStateViewModel;
  private final Context context;
  private final View rootView;
  @Nullable private final ExoPlayerEventLogger debugEventLogger;
  private final PlayerView playerView;
  /**
   * The one outbound event stream. It is also handed to the analytics and media source listeners,
   * so their events interleave with this class's own events on the same subject.
   */
  private final PublishSubject<PlaybackEvent> playbackEvents = PublishSubject.create();
  private CustomMediaSourceEventListener mediaSourceEventListener;
  private final AdManager adManager;
  private final DrmAnalyticsListener analyticsListener;
  private final FirstFrameAnalyticsListener adAnalyticsListener;
  private final YouboraAnalytics youboraAnalytics;
  private final DefaultBandwidthMeter bandwidthMeter;
  /**
   * Holds the playhead, inbound event and L1 timer subscriptions. finalizePlayer unsubscribes it,
   * and an RxJava 1 CompositeSubscription that is already unsubscribed at once unsubscribes
   * anything added later, so this instance cannot be restarted after that.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();
  private Subscription eventsSubscription;
  private Subscription playheadSubscription;
  /**
   * Watchdog for the ad currently loading. It is replaced for every ad and cancelled by
   * releaseAdPlayer, so a late timeout cannot fail the next ad.
   */
  private Subscription timedOutSubscription;
  private Subscription resumePlaySubscription;
  private Subscription adPlayheadSubscription;
  /**
   * Set together with resumePlaySubscription when content is rebuilt after a DAI ad break, so both
   * releaseAdPlayer and onActivityStop can cancel the refetch.
   */
  private Subscription playRefreshSubscription;
  /**
   * Listener bound to one specific ad. It is removed before a reused ad player gets the next ad's
   * listener; otherwise state changes would be reported against the previous ad.
   */
  private Player.EventListener adEventListener;
  private Handler mainHandler = new Handler();
  private VideoDataObject vdo;
  /**
   * Position to restore, where 0 means none. onActivityStop and requestReinitialize write it, and
   * startVideo reads it and then resets it to 0, so each saved value is applied at most once.
   */
  private long savedPlaybackPosition;
  private long contentPositionBeforeAdBreakMs;
  /**
   * True between onVelnodexAdBreakStart and onVelnodexAdBreakEnd. stopPlayer checks it so that
   * tearing down mid-break still closes the analytics ad break.
   */
  private boolean velnodexAdBreakOngoing = false;
  /**
   * Allows one DAI restart per rendered first frame. RENDERED_FIRST_FRAME sets it,
   * restartDaiStreamIfAvailable clears it, and while it is set the DAI error filter treats source
   * errors as not to be handled.
   */
  private boolean canTryRestartDaiStream = false;

  @Nullable private VelnodexManager velnodexManager;
  /**
   * Copied from isStartFromBeginning on each FETCHED_VIDEO. While true, getAdBreakEnd returns 0,
   * so the first break does not move live content forward. It is cleared after the first break
   * ends.
   */
  private boolean shouldIgnoreAdBreakLength = false;

  private boolean mutePlayback = false;

  @Nullable private SimpleExoPlayer simpleExoPlayer;
  @Nullable private SimpleExoPlayer adPlayer = null;
  /**
   * True from startAdBreak until the end of startContentPlaybackFromAdSession. While it is set,
   * pause and resume requests never reach the content player and startVideo keeps the content from
   * playing.
   */
  private boolean adBreakOngoing = false;
  private Video video;
  private ModifyToCenterTextOutput centerTextOutput;
  private long adTimeStart;
  private MetadataOutput scteMetadataListener;
  private ScteParser parser;
  private long fireEventTime;
  private MediaSource mediaSource;
  private DefaultTrackSelector trackSelector;
  /**
   * The play or pause state the user asked for, not the player's own state. It is applied to
   * whichever player is active when that player starts or is rebuilt.
   */
  private boolean playing = true;
  private boolean adPlaybackStarted = false;
  private boolean adPlaybackError = false;
  private boolean shouldAdResume = false;
  private boolean offlinePlayback;
  /**
   * Set on every FETCHED_VIDEO so that only the first onTracksChanged of a video performs the
   * initial seek and clears the one-shot live offset overrides.
   */
  private boolean initialTrackChange;
  @Nullable private DrmSessionManager drmSessionManager;
  /**
   * Set by requestRestartWithL1 so that openVideo builds a fresh player and startVideo restores
   * the saved position. startVideo clears it again.
   */
  private boolean restartWithL1 = false;
  private SecurityLevelService.SecurityLevel deviceSecurityLevel;
  /**
   * Level actually used for the session. It may be lower than deviceSecurityLevel, and the value
   * L1_OVERRIDE marks a pending L1 retry that initializeVideo turns into L1.
   */
  private SecurityLevelService.SecurityLevel currentSecurityLevel;

  /**
   * No player is created here; the content player is built on FETCHED_VIDEO and the ad player on
   * the first ad. The bandwidth meter is built once and passed to both players, so bitrate
   * estimates carry over between ads and content.
   */
  public DrmPlayer(FragmentActivity activity, View rootView, boolean enableAds, boolean fillScreen) {

    // Scoped to the activity, so other components of the same activity get this same
    // PlayerStateViewModel instance.
    playerStateViewModel = new ViewModelProvider(activity).get(PlayerStateViewModel.class);

    context = activity.getApplicationContext();
    this.rootView = rootView;
    youboraAnalytics = new YouboraAnalytics(activity);
    adManager = new AdManager(activity, this, enableAds);
    playerView = (PlayerView) rootView.findViewById(R.id.simple_exo_player_view);
    playerView.setUseController(false);
    if (fillScreen) {
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    adManager.setAdView(playerView);

    bandwidthMeter =
        new DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(DEFAULT_INITIAL_BITRATE_ESTIMATE_MOBILE)
            .build();

    // Present only in debug builds. Every later use checks it for null so that release builds skip
    // debug logging.
    debugEventLogger = DeviceUtils.isDebugBuild() ? new ExoPlayerEventLogger() : null;

    analyticsListener = new DrmAnalyticsListener(debugEventLogger, playbackEvents);
    adAnalyticsListener = new FirstFrameAnalyticsListener(debugEventLogger, playbackEvents);
  }

  /**
   * Any view model state other than FULLSCREEN or COLLAPSED is reported to the ad SDK as NORMAL.
   */
  private void updateAdPlayerState() {
    if (playerStateViewModel != null) {
      switch (playerStateViewModel.getPlayerState()) {
        case FULLSCREEN:
          adManager.playerStateChanged(PlayerState.FULLSCREEN);
          break;
        case COLLAPSED:
          adManager.playerStateChanged(PlayerState.COLLAPSED);
          break;
        default:
          adManager.playerStateChanged(PlayerState.NORMAL);
          break;
      }
    }
  }

  private void updateAspectRatio(boolean aspectRatioChanged) {
    boolean zoomed =
        playerView != null
            && playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
    playerStateViewModel
        .getResizeMode()
        .setValue(PlayerStateViewModel.ResizeMode.create(aspectRatioChanged, zoomed));
  }

  /**
   * The value sent is the ad player's current position while it plays, otherwise 0.
   */
  private void adClicked(String customId) {
    // Nothing is fired or emitted when no ad player exists, for example between ads or during
    // in-stream DAI ads.
    if (adPlayer != null) {
      youboraAnalytics.fireAdClicked();
      long positionInMillis = adPlayer.getPlayWhenReady() ? adPlayer.getCurrentPosition() : 0;
      playbackEvents.onNext(
        new PlaybackEvent<>(REPORT_AD_CLICKED, new Pair<>(customId, positionInMillis)));
    }
  }

  /**
   * The ad session is stopped and the ad player released before the content player, and the
   * subscriptions are ended last. Because the composite subscription is ended here, the instance
   * cannot be reused afterwards. It is reached through destroy, FINISH_PLAYBACK_REQUESTED, and any
   * exception thrown while handling an inbound event.
   */
  private void finalizePlayer() {
    adManager.stopSession();
    adManager.clear();
    releaseAdPlayer();
    stopPlayer(false);
    if (playerView != null) {
      playerView.setPlayer(null);
    }
    subscriptions.unsubscribe();
  }

  private void onPauseAdClicked(String campaignIdentifier) {
    youboraAnalytics.firePauseAdClicked(campaignIdentifier);
  }

  private void onPauseAdClosed() {
    youboraAnalytics.firePauseAdClosed();
  }

  /**
   * Without a player the expression yields 0, which is not STATE_IDLE, so only an existing player
   * that went idle in onActivityStop triggers a refetch. vdo must already be set. The video is
   * reopened with oldSessionNotFinished true, which keeps the analytics session and restores the
   * saved position.
   */
  private void onActivityStart() {
    if ((simpleExoPlayer != null ? simpleExoPlayer.getPlaybackState() : 0)
        == Player.STATE_IDLE) {
      resumePlaySubscription =
          PlayApi.getInstance()
              .fetchVideoData(
                  context,
                  vdo.getVideo().id,
                  false,
                  vdo.isStartMuted(),
                  vdo.isUseFallbackStream())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                  vdo -> {
                    // The lambda parameter shadows the field; assigning it makes canSeek and the
                    // stream choice use the fresh play data.
                    this.vdo = vdo;
                    openVideo(vdo, true);
                    // An ad player paused in onActivityStop is reattached to the view and resumed
                    // according to the user's play state.
                    if (adManager.isAdsEnabled()
                        && (adPlayer != null && !adPlayer.getPlayWhenReady())) {
                      playerView.setPlayer(adPlayer);
                      adPlayer.setPlayWhenReady(playing);
                      updateAdPlayerState();
                    }
                  },
                  e -> Log.e(Application.appName, Log.getStackTraceString(e)));
    }
  }

  /**
   * Cancelling a pending refetch first prevents the video from reopening after the activity has
   * stopped. Only seekable content saves its position; live resumes at the live edge. The ad
   * player is paused rather than released, so the same ad can continue after onActivityStart.
   */
  private void onActivityStop() {
    if (resumePlaySubscription != null) {
      resumePlaySubscription.unsubscribe();
    }
    if (simpleExoPlayer != null) {
      if (canSeek()) {
        savedPlaybackPosition = simpleExoPlayer.getCurrentPosition();
      }
      stopPlayer(false);
      if (adPlayer != null) {
        Log.d(AdManager.TAG, "Stop ad player, going to background");
        adPlayer.setPlayWhenReady(false);
        adManager.playerStateChanged(PlayerState.MINIMIZED);
      }
    }
  }

  /**
   * With oldSessionNotFinished true the analytics session is kept, as for a single-player DAI ad
   * break. A running Velnodex break is closed first, so its end event precedes the analytics stop.
   * The player is released but not nulled; callers that need a new one null it themselves.
   */
  private void stopPlayer(boolean oldSessionNotFinished) {
    if (velnodexAdBreakOngoing) {
      onVelnodexAdBreakEnd();
    }
    if (!oldSessionNotFinished) {
      youboraAnalytics.stop();
    }
    if (null != velnodexManager) {
      velnodexManager.release();
      velnodexManager = null;
    }

    // The listeners are detached from the old media source before it is dropped;
    // initializeExoPlayerForContent attaches new ones to each new source.
    if (null != mediaSource) {
      if (null != mediaSourceEventListener) {
        mediaSource.removeEventListener(mediaSourceEventListener);
      }
      if (debugEventLogger != null) {
        mediaSource.removeDrmEventListener(debugEventLogger);
      }
    }

    if (null != simpleExoPlayer) {
      try {
        // stop is skipped for an idle player. Listeners are removed after release, and an
        // IllegalStateException on that path is only logged so that teardown continues to the DRM
        // session manager.
        if (simpleExoPlayer.getPlaybackState() != Player.STATE_IDLE) {
          simpleExoPlayer.stop();
        }
        Log.d(AdManager.TAG, "Release actual content player in DrmPlayer");
        simpleExoPlayer.release();
        if (debugEventLogger != null) {
          simpleExoPlayer.removeListener(debugEventLogger);
          simpleExoPlayer.removeMetadataOutput(debugEventLogger);
        }
        if (centerTextOutput != null) {
          simpleExoPlayer.removeTextOutput(centerTextOutput);
        }
        simpleExoPlayer.removeListener(this);
        simpleExoPlayer.removeAnalyticsListener(analyticsListener);
        if (scteMetadataListener != null) {
          simpleExoPlayer.removeMetadataOutput(scteMetadataListener);
        }
      } catch (IllegalStateException ise) {
        Log.d(TAG, "IllegalStateException " + ise.getMessage());
      }
    }
    // Released after the player and nulled, so every content initialization builds a new session
    // manager.
    if (drmSessionManager != null) {
      drmSessionManager.release();
      drmSessionManager = null;
    }
  }

  /**
   * Ad files play on their own player: video bitrate is capped at 2048 * 1000 = 2,048,000 bps,
   * decoder fallback lets a failed decoder initialization try another decoder, and the bandwidth
   * meter is shared with content. The second argument to setAudioAttributes makes the player
   * handle audio focus.
   */
  private @NonNull
  SimpleExoPlayer initExoPlayerForAds(Context context) {

    DefaultTrackSelector.Parameters params =
        new DefaultTrackSelector.ParametersBuilder(context).setMaxVideoBitrate(2048 * 1000).build();

    DefaultTrackSelector trackSelector =
        new DefaultTrackSelector(params, new AdaptiveTrackSelection.Factory());

    // Force extensions off
    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
    renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    renderersFactory.setEnableDecoderFallback(true);

    SimpleExoPlayer.Builder builder =
        new SimpleExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter);
    SimpleExoPlayer player = builder.build();
    player.setThrowsWhenUsingWrongThread(DeviceUtils.isDebugBuild());

    player.setAudioAttributes(
        new AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build(),
        true);
    return player;
  }

  /**
   * Used when a player already exists and this is not a resume. It does not go through startVideo,
   * so saved and viewing-history positions are not applied here; any live initial seek still comes
   * from the first onTracksChanged.
   */
  private void prepareNewContent(VideoDataObject vdo) {
    stopPlayer(false);
    if (playerView != null) {
      playerView.setPlayer(null);
    }
    initializeExoPlayerForContent(vdo);
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.PLAYER_VIDEO_OPENED,
            new PlaybackEventStartObject(video, getDuration())));
  }

  /**
   * The device facts are set as ErrorReporter keys before anything can fail, so every later report
   * carries them. Any Throwable, including one from openVideo, becomes a PLAYER_ERROR event
   * instead of propagating to the inbound event handler.
   */
  private void initializeVideo(VideoDataObject vdo) {
    ErrorReporter.setCustomKey("device model", Build.MODEL);
    ErrorReporter.setCustomKey("fingerprint", Build.FINGERPRINT);
    ErrorReporter.setCustomKey("bootloader", Build.BOOTLOADER);
    ErrorReporter.setCustomKey("board", Build.BOARD);
    ErrorReporter.setCustomKey("hardware", Build.HARDWARE);

    try {
      // Check device security level first
      deviceSecurityLevel = DeviceSecurityLevelFetcher.fetch();

      playbackEvents.onNext(
          new PlaybackEvent<>(DEVICE_SECURITY_LEVEL_FETCHED, deviceSecurityLevel));

      // The level is chosen as follows: an unknown device level gives null, an L3 device always
      // uses L3, a pending L1_OVERRIDE becomes L1, and otherwise the stored preference is used.
      // The override test reads the previous currentSecurityLevel, so an L1 retry survives exactly
      // one reinitialization.
      if (deviceSecurityLevel == null) {
        currentSecurityLevel = null;
      } else if (deviceSecurityLevel == SecurityLevelService.SecurityLevel.L3) {
        currentSecurityLevel = SecurityLevelService.SecurityLevel.L3;
      } else if (currentSecurityLevel == SecurityLevelService.SecurityLevel.L1_OVERRIDE) {
        currentSecurityLevel = SecurityLevelService.SecurityLevel.L1;
      } else {
        currentSecurityLevel = SecurityLevelService.getPreferredSecurityLevel();
      }

      ErrorReporter.setCustomKey(
          "Security level", "device " + deviceSecurityLevel + ", using " + currentSecurityLevel);

      openVideo(vdo, false);
    } catch (Throwable throwable) {
      Log.e(TAG, "Video init error", throwable);
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, throwable));
    }
  }

  /**
   * True only when the device supports L1 but L3 was chosen; the result is passed to the DRM
   * delegate's session manager.
   */
  private boolean shouldModifySecurityLevel() {
    try {
      boolean needsL3Modification =
          deviceSecurityLevel == SecurityLevelService.SecurityLevel.L1
              && currentSecurityLevel == SecurityLevelService.SecurityLevel.L3;
      return needsL3Modification;
    } catch (Exception e) {
      ErrorReporter.logError(
          TAG, "Failed to determine if securityLevel-change is needed");
      ErrorReporter.report(e);
      Log.d(TAG, Log.getStackTraceString(e));
    }

    return false;
  }

  /**
   * Renderer index 2 is treated as the text renderer. The value "none" disables it, and any other
   * locale re-enables it and sets the preferred text language. The preference is stored in
   * SubtitleService before the track selector is touched.
   */
  private void setSubtitle(@NonNull String locale) {
    SubtitleService.setPreferredLocale(locale);
    DefaultTrackSelector.ParametersBuilder parametersBuilder =
        trackSelector.buildUponParameters();
    if (locale.equals("none")) {
      parametersBuilder.setRendererDisabled(2, true);
    } else {
      parametersBuilder.setRendererDisabled(2, false);
      parametersBuilder.setPreferredTextLanguage(locale);
    }
    trackSelector.setParameters(parametersBuilder);
  }

  /**
   * The locale is validated before the preferred audio language is changed.
   */
  private void setAudioLanguage(@NonNull String locale) {
    LocaleChecks.validate(locale);
    trackSelector.setParameters(
        trackSelector.buildUponParameters().setPreferredAudioLanguage(locale));
  }

  /**
   * PLAYING_CHANGED is emitted even when the value does not change, and it carries canSeek so that
   * listeners can update their seek controls at the same time.
   */
  private void setPlaying(boolean playing) {
    this.playing = playing;
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.PLAYING_CHANGED, new Pair<>(playing, canSeek()))
    );
  }

  /**
   * Removing the old subscription from the composite also unsubscribes it, so only one poller
   * runs. The player is polled once a second on the main thread, and idle or ended states produce
   * null and are filtered out. The comparator reports "same" only for non-live ticks with an
   * unchanged position. For example, VOD paused at 42,000 ms is emitted once, while live ticks
   * always pass through.
   */
  private void createPlayheadSubscription() {
    if (playheadSubscription != null) subscriptions.remove(playheadSubscription);

    Observable<PlaybackEventPlayheadObject> playheads =
        Observable.interval(1, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .observeOn(AndroidSchedulers.mainThread())
            .map(
                l -> getPlaybackEventPlayheadObject(l))
            .filter(playhead -> playhead != null);

    playheadSubscription =
        playheads.distinctUntilChanged((previous, current) ->
            !current.isLive() &&
                previous != null &&
                current.getPositionInMillis() ==
                    previous.getPositionInMillis())
            .subscribe(
                playbackEventPlayheadObject -> {
                  playerStateViewModel.setPosition(
                      playbackEventPlayheadObject.getPositionInMillis());
                  playerStateViewModel.setDuration(
                      playbackEventPlayheadObject.getDurationInMillis());
                  playbackEvents.onNext(
                      new PlaybackEvent<>(
                          PlaybackEvent.EventType.PLAYHEAD_CHANGED,
                          playbackEventPlayheadObject));
                  adManager.updatePlayhead(playbackEventPlayheadObject);
                  // A negative position on DAI means the playhead is before the start of the live
                  // window, so playback jumps back to the live position.
                  if (playbackEventPlayheadObject.getPositionInMillis()
                          < 0
                      && isDai(vdo)) {
                    Log.d(TAG, "DAI falling behind live window, seek to live");
                    seekToLive();
                  }
                },
                e -> {
                  ErrorReporter.logError(
                      TAG, "Playhead subscription threw error " + e.getMessage());
                  ErrorReporter.report(e);
                });
    subscriptions.add(playheadSubscription);
  }

  /**
   * Safe to call repeatedly. It clears the ad timer and started flag and cancels all three ad
   * subscriptions. The field is nulled before stop and release, so the remaining-time poller,
   * which reads the field, stops emitting. Teardown errors are reported instead of thrown.
   */
  private void releaseAdPlayer() {
    adTimeStart = 0;
    adPlaybackStarted = false;
    playerStateViewModel.isPlayingAds().setValue(false);
    if (adPlayheadSubscription != null) {
      adPlayheadSubscription.unsubscribe();
    }
    if (playRefreshSubscription != null) {
      playRefreshSubscription.unsubscribe();
    }

    if (timedOutSubscription != null) {
      timedOutSubscription.unsubscribe();
    }
    SimpleExoPlayer player = adPlayer;
    if (player != null) {
      adPlayer = null;
      Log.d(AdManager.TAG, "Release ad player in DrmPlayer");
      Player.EventListener listener = adEventListener;
      try {
        player.stop(false);
        player.removeListener(listener);
        player.removeAnalyticsListener(adAnalyticsListener);
        player.release();
      } catch (Exception e) {
        String errorMsg = "Error while destroying ad player " + e.getMessage();
        ErrorReporter.log(TAG, errorMsg);
        ErrorReporter.report(e);
      }
    }
  }

  private void startAdTimer() {
    adTimeStart = System.currentTimeMillis();
  }

  /**
   * With an ad player, only the ad is paused and the ad session is left running. During a break
   * with no ad player, only the flag changes. Otherwise the content player is paused and the ad
   * session is paused with it.
   */
  private void pausePlayer() {
    setPlaying(false);
    if (adPlayer != null) {
      adPlayer.setPlayWhenReady(false);
      return;
    } else if (adBreakOngoing) {
      return;
    } else if (simpleExoPlayer != null) {
      simpleExoPlayer.setPlayWhenReady(false);
    }
    adManager.pauseSession();
  }

  /**
   * Non-seekable content jumps to the live position first, so resuming after a pause does not
   * replay from where it stopped. The ad session resumes only when no ad break is running.
   */
  private void resumeOrStartPlayer() {
    if (!canSeek()) {
      seekToLive();
    }
    setPlaying(true);
    if (adPlayer != null) {
      adPlayer.setPlayWhenReady(true);
    } else if (adBreakOngoing) {
      return;
    } else {
      adManager.resumeSession();
      if (simpleExoPlayer != null) {
        handleChannelTimelineDrop();
        simpleExoPlayer.setPlayWhenReady(true);
      }
    }
  }

  /**
   * A target past the live default position is replaced by a live seek. For example, with a live
   * position of 60,000 and a request of 75,000, it seeks to live. For non-dynamic windows
   * getLivePositionMs returns C.TIME_UNSET, which is negative, so this clamp does not apply and
   * the seek goes straight to the player.
   */
  private void seekTo(final long ms) {
    if (simpleExoPlayer != null) {
      try {
        long livePositionMs = getLivePositionMs();

        if (!canSeek() || (livePositionMs > 0 && ms > livePositionMs)) {
          seekToLive();
        } else {
          simpleExoPlayer.seekTo(ms);
        }
      } catch (IllegalSeekPositionException e) {
        Log.d(TAG, "Couldn't seek: " + e.getMessage());
      }
    }
  }

  /**
   * Seeks to the current window's default position, which for a dynamic window is where live
   * playback is placed. A seek error is only logged.
   */
  private void seekToLive() {
    if (simpleExoPlayer != null) {
      try {
        simpleExoPlayer.seekToDefaultPosition();
      } catch (IllegalSeekPositionException e) {
        Log.d(TAG, "Couldn't seek: " + e.getMessage());
      }
    }
  }

  /**
   * Ads are skipped entirely if the content player is in an error state. One ad player is reused
   * for all ads of a break and reset with stop(true) between them. Per-ad state, the listener and
   * the watchdog are rebuilt for each ad before the media file is loaded.
   */
  @Override
  public void startAdPlayback(@NonNull final PulseVideoAd ad, int index, int count) {
    ExoPlaybackException error = simpleExoPlayer != null ? simpleExoPlayer.getPlayerError() : null;
    if (error != null) {
      Log.d(AdManager.TAG, "Error in content player, skip ads", error);
      return;
    }
    if (playerView != null) {
      playbackEvents.onNext(
          new PlaybackEvent<>(
              PlaybackEvent.EventType.ADS_REMAINING,
              new Pair<>(index, count)));
      playbackEvents.onNext(
          new PlaybackEvent<>(PlaybackEvent.EventType.AD_REMAINING_DURATION, -1));
      SimpleExoPlayer player;
      if (adPlayer == null) {
        player = initExoPlayerForAds(playerView.getContext());
        adPlayer = player;
      } else {
        player = adPlayer;
        player.stop(true);
      }
      // Binds analytics to the content player if that has not happened yet, so the session exists
      // before ad data is attached.
      if (!youboraAnalytics.hasAdapter() && simpleExoPlayer != null) {
        youboraAnalytics.setPlayer(
            simpleExoPlayer,
            bandwidthMeter,
            requiresSinglePlayerInstance(vdo),
            getErrorFilter());
        youboraAnalytics.fireInit();
      }
      // There is no ad adapter yet only for the first ad of a break, because the adapter is
      // stopped when the break ends. So the break-start analytics event fires once per break.
      final boolean firstAd = !youboraAnalytics.hasAdAdapter();
      youboraAnalytics.setAdsPlayer(player, bandwidthMeter, getErrorFilter());
      if (firstAd) {
        youboraAnalytics.fireAdBreakStarted(count);
      }
      player.setVolume(this.mutePlayback ? 0 : 1f);
      final SimpleExoPlayer currentAdPlayer = player;
      final String customId = ad.getIdentifier();
      if (null != timedOutSubscription) {
        timedOutSubscription.unsubscribe();
      }
      if (null != adEventListener) {
        player.removeListener(adEventListener);
      }
      shouldAdResume = false;
      adPlaybackError = false;
      adEventListener =
          new Player.EventListener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
              Log.d(
                  AdManager.TAG,
                      "Ad onPlayWhenReadyChanged playWhenReady: "
                          + playWhenReady
                          + ", reason: "
                          + reason
                          + ", ad: "
                          + ad
                          + ", adPlayStarted: "
                          + adPlaybackStarted
                          + ", shouldAdResume: "
                          + shouldAdResume);
              // shouldAdResume alternates so that the ad SDK gets one adPaused per pause and one
              // adResumed per resume, and only after the ad has actually started.
              if (ad != null && adPlaybackStarted) {
                if (playWhenReady) {
                  if (shouldAdResume) {
                    Log.d(AdManager.TAG, "Ad is Being resumed");
                    shouldAdResume = false;
                    ad.adResumed();
                  }
                } else {
                  if (!shouldAdResume) {
                    Log.d(AdManager.TAG, "Ad is Being paused");
                    shouldAdResume = true;
                    ad.adPaused();
                  }
                }
              }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
              // Read from the captured player rather than the field, because releaseAdPlayer can
              // set the field to null while this listener still receives callbacks.
              final boolean readyToPlay = currentAdPlayer.getPlayWhenReady();
              switch (playbackState) {
                // IDLE counts as a finish only if the ad had started and playback was requested. A
                // failed ad, marked by adPlaybackError, is not also reported as finished.
                case Player.STATE_IDLE:
                  if (readyToPlay && adPlaybackStarted) {
                    if (!adPlaybackError) {
                      adFinished(ad);
                    }
                    adPlaybackStarted = false;
                    shouldAdResume = false;
                  }
                  break;
                case Player.STATE_ENDED:
                  // AD_FINISHED is emitted on every ENDED, but the SDK's adFinished is called only
                  // if the ad had really started.
                  boolean wasPlaybackStarted = adPlaybackStarted;
                  adPlaybackStarted = false;
                  shouldAdResume = false;
                  playbackEvents.onNext(new PlaybackEvent<>(AD_FINISHED));
                  if (wasPlaybackStarted) {
                    adFinished(ad);
                  }
                  break;
                case Player.STATE_BUFFERING:
                  break;
                case Player.STATE_READY:
                  // The first READY marks the start. If the SDK rejects adStarted, the ad is
                  // failed and AD_STARTED is never emitted. If building or emitting AD_STARTED
                  // fails, that is only logged and the ad keeps playing.
                  if (!adPlaybackStarted) {
                    adPlaybackStarted = true;
                    Log.d(
                            AdManager.TAG,
                            "Ad is Being started, adPlayer position "
                                    + currentAdPlayer.getCurrentPosition()
                                    + " play when ready: "
                                    + readyToPlay);
                    try {
                      ad.adStarted(currentAdPlayer.getVolume());
                    } catch (Exception ex) {
                      Log.d(TAG, "ads: Ad start failed on Pulse side", ex);
                      adPlaybackStarted = false;
                      adFailed(ad, PulseAdError.COULD_NOT_PLAY, ex);
                      break;
                    }
                    try {
                      AdStartedInfo adStartedInfo =
                          new AdStartedInfo(ad, currentAdPlayer.getDuration());
                      playbackEvents.onNext(
                              new PlaybackEvent<>(AD_STARTED, adStartedInfo));
                      subscribeAdPositionUpdate(ad);
                    } catch (Exception e) {
                      Log.d(TAG, "ads: Ad start failed", e);
                    }
                  }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
          Log.e("AdManager", "Ad player error", error);
          // The error flag is set before the release, so the IDLE state that follows does not also
          // report the ad as finished.
          adPlaybackError = true;
          releaseAdPlayer();
          logDecoderInitializationException(error);
          adFailed(ad, PulseAdError.COULD_NOT_PLAY, error);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
          playerStateViewModel.isPlayingAds().setValue(isPlaying);
        }
      };

      player.addListener(adEventListener);
      player.addAnalyticsListener(adAnalyticsListener);

      MediaFile bestMediaFile = getMediaFile(ad);

      // A null result means no MP4 file under the bitrate limit exists, and the ad is failed
      // without being loaded.
      if (bestMediaFile == null) {
        adFailed(ad, PulseAdError.NO_SUPPORTED_MEDIA_FILE, new Exception("mediaFile is null"));
      } else {
        // To get the Uri for a file to play
        try {
          String mediaUrl = bestMediaFile.getURI().toString();
          youboraAnalytics.setAdData(
              ad.getCampaignIdentifier(), customId, mediaUrl, ad.getTitle(), count);
          playerView.setPlayer(player);
          DefaultDataSourceFactory dsFactory =
              new DefaultDataSourceFactory(
                  context, null, new DefaultHttpDataSourceFactory("StreamAdPlayer", null));
          Uri uri = Uri.parse(mediaUrl);
          MediaSource mediaSource =
              new ProgressiveMediaSource.Factory(dsFactory).createMediaSource(MediaItem.fromUri(uri));
          // The ad source replaces the previous item with its position reset, and the ad starts
          // only if the user's play state allows it.
          player.setMediaSource(mediaSource, true);
          player.prepare();
          playerView.setShutterBackgroundColor(Color.TRANSPARENT);
          Log.d(AdManager.TAG, "Start ad player after initialisation");
          player.setPlayWhenReady(playing);
          setPlaying(playing);
          // Two watchdogs race, and take(1) uses whichever fires first. A loadTimeout fires when,
          // 5 s after loading began, nothing is buffered, the position is 0 and the duration is
          // still unknown. A stuckBuffering fires when the buffer reaches 100% and, 5 s later, the
          // ad is still at position 0 and still buffering. The chosen reason travels into the
          // AdTimeoutException.
          timedOutSubscription =
              Observable.merge(
                      Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                          .filter(
                              l ->
                                  currentAdPlayer.getBufferedPercentage() == 0
                                      && currentAdPlayer.getCurrentPosition() == 0
                                      && currentAdPlayer.getDuration() <= 0)
                          .doOnNext(l -> Log.d(TAG, "AdPlayer timed out"))
                          .map(l -> "loadTimeout"),
                      Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                          .filter(l -> currentAdPlayer.getBufferedPercentage() == 100)
                          .take(1)
                          .flatMap(
                              l -> {
                                Log.d(TAG, "AdPlayer buffer full");
                                return Observable.timer(
                                    5, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
                              })
                          .filter(
                              l ->
                                  currentAdPlayer.getBufferedPercentage() == 100
                                      && currentAdPlayer.getCurrentPosition() == 0
                                      && currentAdPlayer.getPlaybackState() == Player.STATE_BUFFERING)
                          .doOnNext(l -> Log.d(TAG, "AdPlayer stuck buffering"))
                          .map(l -> "stuckBuffering"))
                  .take(1)
                  .subscribe(
                      reason -> {
                        Log.d(TAG, "AdPlayer timed out, skipping the ad");
                        adPlaybackError = true;
                        releaseAdPlayer();
                        AdTimeoutException adTimeoutException =
                            new AdTimeoutException(customId, uri, reason);
                        adFailed(ad, PulseAdError.REQUEST_TIMED_OUT, adTimeoutException);
                      },
                      e -> {
                        Log.e(TAG, "AdPlayer time out subscribe error", e);
                        ErrorReporter.report(e);
                      });
        } catch (IllegalStateException e) {
          Log.e(TAG, "Ad player start error", e);
          adPlaybackError = true;
          releaseAdPlayer();
          adFailed(ad, PulseAdError.COULD_NOT_PLAY, e);
        }
      }
    }
  }

  /**
   * DAI is reported as dynamic without asking the player. Otherwise the player's current window
   * decides, and any exception, including one from a missing player, yields false.
   */
  private boolean isDynamic() {
    boolean isLiveWindow = false;

    if (isDai(vdo)) return true;
    try {
      isLiveWindow = simpleExoPlayer.isCurrentWindowDynamic();
    } catch (Exception e) {
      Log.e(Application.appName, Log.getStackTraceString(e));
    }
    return isLiveWindow;
  }

  /**
   * Any earlier player is torn down first. For DAI the URL played is the one returned by
   * VelnodexManager.init, not the raw stream URL.
   */
  private void initializeExoPlayerForContent(VideoDataObject vdo) {
    stopPlayer(false);
    youboraAnalytics.stopAdsAdapter();
    DefaultRenderersFactory renderersFactory;
    // Which renderers factory is used depends on whether the view model says ads are shown.
    if (playerStateViewModel.shouldShowAds()) {
      renderersFactory = new CustomDefaultRenderersFactory(context);
    } else {
      renderersFactory = new DefaultRenderersFactory(context);
    }
    renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
    Log.d(TAG, "Initialise SimpleExoPlayer");

    trackSelector = PlayerUtilKt.buildTrackSelector(context);
    AudioAttributes audioAttributes =
        new AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE)
            .build();

    simpleExoPlayer =
        new SimpleExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter)
            .setAudioAttributes(audioAttributes, true)
            .build();

    simpleExoPlayer.setThrowsWhenUsingWrongThread(DeviceUtils.isDebugBuild());
    simpleExoPlayer.addListener(this);
    if (DeviceUtils.isDebugBuild()) {
      simpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
    }
    String url;

    // For DAI, VelnodexManager is created first and its listener gets the player and receives its
    // metadata, so in-stream ad markers reach VelnodexManager.
    switch (vdo.getDefaultStreamType()) {
      case DAI:
        {
          String streamUrl = vdo.getDefaultStream().getUrl();
          Log.d(TAG, "Initialize DAI for stream url: " + streamUrl);
          velnodexManager = new VelnodexManager(this);
          DaiPlayerListener daiPlayerListener = new DaiPlayerListener();
          url = velnodexManager.init(daiPlayerListener, streamUrl);
          daiPlayerListener.setPlayer(simpleExoPlayer);
          simpleExoPlayer.addListener(daiPlayerListener);
          simpleExoPlayer.addMetadataOutput(daiPlayerListener);
          break;
        }
      default:
        {
          url = vdo.getDefaultStream().getUrl();
          break;
        }
    }
    // During a Pulse break with the ad player on screen, the new content player is neither
    // attached to the view nor bound to analytics, so the ad stays visible.
    boolean isShowingAds = adBreakOngoing && playerView.getPlayer() == adPlayer;
    if (!isShowingAds) {
      Video video = vdo.getVideo();
      // Content counts as live for analytics when it streams live, is a channel, or has the
      // CONSTANT_LIVE tag. onTracksChanged later overwrites this value with the player's dynamic
      // flag.
      boolean contentIsLive =
          video != null
          && (video.isStreamingLive()
              || video.isChannel()
              || video.hasContentTag(ContentTags.CONSTANT_LIVE));
      youboraAnalytics.setContentIsLive(contentIsLive);
      youboraAnalytics.setPlayer(simpleExoPlayer, bandwidthMeter, requiresSinglePlayerInstance(vdo), getErrorFilter());
      playerView.setPlayer(simpleExoPlayer);
    }

    simpleExoPlayer.addAnalyticsListener(analyticsListener);
    if (debugEventLogger != null) {
      simpleExoPlayer.addListener(debugEventLogger);
      simpleExoPlayer.addMetadataOutput(debugEventLogger);
    }
    if (USE_EXOPLAYERS_ON_METADATA_CALLBACK) {
      // Feeds emsg event messages to the SCTE parser
      simpleExoPlayer.addMetadataOutput(
          metadata -> {
            if (parser != null) {
              for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof EventMessage) {
                  EventMessage eventMessage = (EventMessage) entry;
                  parser.parse(eventMessage.messageData);
                }
              }
            }
          });
    }
    centerTextOutput = new ModifyToCenterTextOutput();
    simpleExoPlayer.addTextOutput(centerTextOutput);
    SubtitleView subtitleView = playerView.getSubtitleView();
    PlayerUtilKt.applyDefaultCaptionStyle(subtitleView);

    if (mutePlayback) {
      simpleExoPlayer.setVolume(0f);
    } else {
      simpleExoPlayer.setVolume(1f);
    }

    // DAI uses HlsDelegate, OFFLINE uses OfflineDrmDelegate, and every other stream type uses
    // DefaultDrmDelegate; the same delegate builds both the session manager and the media source.
    DrmDelegate drmDelegate;
    switch (vdo.getDefaultStreamType()) {
      case DAI:
        drmDelegate = new HlsDelegate();
        break;
      case OFFLINE:
        drmDelegate = new OfflineDrmDelegate();
        break;
      default:
        drmDelegate = new DefaultDrmDelegate();
    }

    String licenseUri = vdo.getDefaultStream().getLicenseUri();

    final Play play = vdo.getPlay();
    // A missing Play object is treated as protected. Only an explicit non-protected Play skips the
    // DRM session manager.
    boolean drmProtected = play == null || play.isDrmProtected();
    Log.d(TAG, "DRM enabled for stream: " + drmProtected);
    drmSessionManager =
        drmProtected
            ? drmDelegate.getSessionManager(
                context, licenseUri, shouldModifySecurityLevel(), vdo.getDefaultStream())
            : null;
    mediaSource =
        drmDelegate.buildMediaSource(context, vdo.getPlay(), vdo.getVideo(), url, drmSessionManager);

    if (debugEventLogger != null) {
      mediaSource.addDrmEventListener(mainHandler, debugEventLogger);
    }
    mediaSourceEventListener = new CustomMediaSourceEventListener(simpleExoPlayer, playbackEvents);
    mediaSource.addEventListener(mainHandler, mediaSourceEventListener);

    // Preparing starts loading, but playWhenReady is not changed here; startVideo,
    // requestReinitialize and the post-break path decide when playback starts.
    simpleExoPlayer.setMediaSource(mediaSource);
    simpleExoPlayer.prepare();
  }

  /**
   * Renderer 0 is treated as video. Earlier overrides and caps are cleared first, so switching
   * from one preference to another does not stack limits. INDEX applies ranked track positions,
   * SINGLE_STREAM picks one track under a bitrate, AUTO only caps the bitrate, and having no
   * preference falls back to the config and client limit.
   */
  private void handleQualityOverrides(boolean dynamic) {
    DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters()
            .clearSelectionOverrides(0)
            .setForceHighestSupportedBitrate(false)
            .setMaxVideoBitrate(Integer.MAX_VALUE);
    QualityOption qualityOption =
        StreamQualityService.getQualityPreference(dynamic);
    Type type = qualityOption != null ? qualityOption.getType() : null;
    if (type != null) {
      switch (type) {
        case INDEX:
          MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
              trackSelector.getCurrentMappedTrackInfo();
          if (mappedTrackInfo != null) {
            TrackGroupArray videoTracks = mappedTrackInfo.getTrackGroups(0);
            if (videoTracks != null && !videoTracks.isEmpty()) {
              parametersBuilder.setSelectionOverride(
                      0,
                  videoTracks,
                  getTrackOverride(videoTracks, qualityOption.getIndex()));
            }
          }
          break;
        case SINGLE_STREAM:
          mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
          if (mappedTrackInfo != null) {
            TrackGroupArray videoTracks = mappedTrackInfo.getTrackGroups(0);
            if (videoTracks != null && !videoTracks.isEmpty()) {
              parametersBuilder.setSelectionOverride(
                      0,
                  videoTracks,
                  getTrackOverride(videoTracks, qualityOption.getMaxBitrate()));
            }
          }
          break;
        case AUTO:
          parametersBuilder.setMaxVideoBitrate(qualityOption.getMaxBitrate());
          break;
      }
    } else {
      int bitrateLimit = getBitrateLimit(video, dynamic);
      if (bitrateLimit > 0) {
        parametersBuilder.setMaxVideoBitrate(bitrateLimit);
      }
    }
    trackSelector.setParameters(parametersBuilder);
  }

  /**
   * For example, config 3,000,000 and client 1,594,924 give 1,594,924. Config 3,000,000 and client
   * 0 give a minimum of 0, which becomes 3,000,000. If both are 0 the result is 0, and
   * handleQualityOverrides then leaves the bitrate uncapped.
   */
  private int getBitrateLimit(Video video, boolean dynamic) {
    int configBitrate = getConfigBitrate(video, dynamic);
    int clientBitrate = getClientBitrate();
    int limit = Math.min(configBitrate, clientBitrate);
    // If one of them is 0, then use the other one
    if (limit == 0) {
      limit = Math.max(configBitrate, clientBitrate);
    }
    return limit;
  }

  /**
   * Sorted by bitrate from highest to lowest, so position 0 is the highest-bitrate format. This is
   * the ranking that getTrackOverride(int[]) reads.
   */
  @NonNull
  private List<Format> getFormatsInDescendingOrder(TrackGroup videoTrackGroup) {
    List<Format> formats = new ArrayList<>();
    for (int format = 0; format < videoTrackGroup.length; ++format) {
      formats.add(videoTrackGroup.getFormat(format));
    }
    Collections.sort(formats, (format1, format2) -> Integer.compare(format2.bitrate, format1.bitrate));
    return formats;
  }

  /**
   * The fixed cap applies only on non-TV devices that have the local bitrate limit turned on;
   * otherwise the result is 0, meaning no client cap.
   */
  private int getClientBitrate() {
    return !DeviceUtils.isAndroidTv() && StreamQualityService.getLocallyDefinedBitrateLimit()
        ? 1594924
        : 0;
  }

  /**
   * Dynamic channels use bitrateChannel, other dynamic content uses bitrateLive, and VOD uses
   * bitrateVod. A 0 in the chosen field falls back to the general bitrate, and a missing config
   * returns 0.
   */
  private int getConfigBitrate(Video video, boolean dynamic) {
    final ApiLevelRules apiLevelRules = AppConfig.getConfig().apiLevelRules;
    int bitrate = 0;
    if (apiLevelRules != null) {
      final ApiLevelConfig apiLevelConfig = apiLevelRules.getApiLevelConfig();
      if (apiLevelConfig != null) {
        bitrate =
            dynamic
                ? video.isChannel()
                    ? apiLevelConfig.bitrateChannel
                    : apiLevelConfig.bitrateLive
                : apiLevelConfig.bitrateVod;
        if (bitrate == 0) {
          bitrate = apiLevelConfig.bitrate;
        }
      }
    }
    return bitrate;
  }

  /**
   * Each value in qualityRender is a rank in the descending-bitrate list, not a track index. For
   * example, group bitrates [1M, 3M, 2M] sort to 3M at index 1, 2M at index 2 and 1M at index 0,
   * so ranks {0, 2} select tracks [1, 0]. Only the first min(ranks, group length) entries are
   * read, ranks out of range are skipped, and if none remain the lowest-bitrate track is used.
   */
  @NonNull
  private DefaultTrackSelector.SelectionOverride getTrackOverride(
      TrackGroupArray groups, int[] qualityRender) {
    final TrackGroup videoTrackGroup = groups.get(0);
    List<Format> formats = getFormatsInDescendingOrder(videoTrackGroup);
    final int limit = Math.min(qualityRender.length, videoTrackGroup.length);
    List<Integer> tracks = new ArrayList<>();
    for (int i = 0; i < limit; ++i) {
      final int formatIndex = qualityRender[i];
      if (formatIndex < formats.size()) {
        tracks.add(videoTrackGroup.indexOf(formats.get(formatIndex)));
      }
    }
    if (tracks.isEmpty() && !formats.isEmpty()) {
      tracks.add(videoTrackGroup.indexOf(formats.get(formats.size() - 1)));
    }
    return new DefaultTrackSelector.SelectionOverride(0, ArrayUtils.toPrimitiveArray(tracks));
  }

  /**
   * Picks the highest bitrate not above the cap. For example, a cap of 2.5M with [1M, 3M, 2M]
   * selects index 2. If no format is under the cap, index 0 is kept, whatever its bitrate.
   */
  @NonNull
  private DefaultTrackSelector.SelectionOverride getTrackOverride(
      TrackGroupArray groups, int qualityRender) {
    final TrackGroup videoTrackGroup = groups.get(0);
    int selectedTrackIndex = 0;
    int selectedBitrate = 0;
    for (int format = 0; format < videoTrackGroup.length; ++format) {
      int bitrate = videoTrackGroup.getFormat(format).bitrate;
      if (bitrate <= qualityRender && bitrate > selectedBitrate) {
        selectedTrackIndex = format;
        selectedBitrate = bitrate;
      }
    }
    return new DefaultTrackSelector.SelectionOverride(0, selectedTrackIndex);
  }

  /**
   * Applies only to dynamic content, in priority order: the view model's override position, then
   * the start-from-beginning offset, then the live offset override, then live. In the beginning
   * case the offset is broadcast minus encoder start, clamped to between 0 and the duration; an
   * encoder start at 10:00 and broadcast at 10:30 seek to 1,800,000 ms, and offsets of a day or
   * more are ignored.
   */
  private void handleInitialSeek(boolean dynamic, long duration) {
    if (!dynamic) return;

    if (!canSeek()) {
      seekToLive();
    } else {
      if (playerStateViewModel.isOverrideLivePositionMs()) {
        seekTo(playerStateViewModel.getOverrideLivePositionMs());
      } else if (vdo.isStartFromBeginning()) {
        if (video.encoderStartTime != null && video.liveBroadcastTime != null) {
          long videoOffset =
              video.liveBroadcastTime.getMillis() - video.encoderStartTime.getMillis();
          long bounded = Math.min(videoOffset, duration);
          long start = Math.max(0, bounded);
          Duration val = Duration.millis(start);
          if (val.getStandardDays() == 0) {
            seekTo(start);
          }
        }
      } else {
        // The override is measured back from the live position: a duration of 3,600,000 with an
        // offset of 600,000 seeks to 3,000,000, and a larger offset clamps to 0.
        if (vdo.isOverrideLiveOffset()) {
          long targetOffset = duration - vdo.getOverrideLiveOffsetMs();
          targetOffset = Math.max(0, targetOffset);
          seekTo(targetOffset);
        } else {
          seekToLive();
        }
      }
    }
  }

  /**
   * A freshly built Window is not dynamic, so a missing player or an out-of-range window index
   * yields C.TIME_UNSET rather than a stale position.
   */
  private long getLivePositionMs() {
    Timeline.Window window = new Timeline.Window();
    try {
      if (simpleExoPlayer != null
          && simpleExoPlayer.getCurrentWindowIndex()
              < simpleExoPlayer.getCurrentTimeline().getWindowCount()) {
        simpleExoPlayer
            .getCurrentTimeline()
            .getWindow(simpleExoPlayer.getCurrentWindowIndex(), window);
      }
    } catch (Exception e) {
      Log.e(Application.appName, Log.getStackTraceString(e));
    }
    if (window.isDynamic) {
      return window.getDefaultPositionMs();
    } else {
      return C.TIME_UNSET;
    }
  }

  /**
   * Before any video data arrives everything counts as non-seekable, so callers treat it like
   * live.
   */
  private boolean canSeek() {
    return vdo != null && vdo.canSeek();
  }
  /**
   * A channel whose position has dropped below 0 is moved to 0 through seekTo, which still applies
   * the live clamp. The content player must exist.
   */
  private void handleChannelTimelineDrop() {
    long position = simpleExoPlayer.getCurrentPosition();
    if (video != null && video.isChannel() && position < 0) {
      seekTo(0);
    }
  }

  /**
   * Any previous inbound subscription is replaced, and every event is handled on the main thread.
   * An exception thrown by a handler finalizes the player and is rethrown, so RxJava routes it to
   * the error callback, which emits PLAYER_ERROR, and the subscription ends.
   */
  public void listenForEvents(Observable<PlaybackEvent> events) {
    if (eventsSubscription != null) {
      subscriptions.remove(eventsSubscription);
    }
    eventsSubscription =
        events
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                next -> {
                  try {
                    switch (next.getType()) {
                      // The order matters here: the ad session is created, mute is read and
                      // initialTrackChange is set before initializeVideo builds the player, so the
                      // new player starts with the right volume and its first track change
                      // performs the initial seek.
                      case FETCHED_VIDEO:
                        playbackEvents.onNext(
                          new PlaybackEvent<>(
                              PlaybackEvent.EventType.AD_REMAINING_DURATION,
                              -1));
                        VideoDataObject vdo = (VideoDataObject) next.getValue();
                        this.vdo = vdo;
                        Log.d(TAG, "Can seek: " + canSeek() + ", is DAI: " + isDai(this.vdo));
                        video = vdo.getVideo();
                        shouldIgnoreAdBreakLength = this.vdo.isStartFromBeginning();
                        youboraAnalytics.setVideoData(this.vdo);
                        String streamUrl = "";
                        if (this.vdo != null && this.vdo.getDefaultStream() != null) {
                          streamUrl = this.vdo.getDefaultStream().getUrl();
                          youboraAnalytics.setContentResource(streamUrl);
                        }
                        playerStateViewModel.setContentEnded(false);
                        adManager.createAdSession(video);
                        mutePlayback = vdo.isStartMuted();
                        initialTrackChange = true;
                        initializeVideo(vdo);
                        playbackEvents.onNext(
                          new PlaybackEvent<>(
                                  PlaybackEvent.EventType.SEEK_ENABLED_CHANGED,
                              canSeek()));
                        break;
                      case VIDEO_PLAYBACK_START_REQUESTED:
                        // When the video shows ads and ads are enabled, starting playback is left
                        // to the ad session instead.
                        if (video.shouldShowAds() && adManager.isAdsEnabled()) {
                          break;
                        }
                        resumeOrStartPlayer();
                        break;
                      case ACTIVITY_ONSTART:
                        onActivityStart();
                        break;
                      case ACTIVITY_ONSTOP:
                        onActivityStop();
                        break;
                      case VIDEO_PLAYBACK_PAUSE_REQUESTED:
                        pausePlayer();
                        // DAI is also silenced while paused, and resuming restores the volume from
                        // mutePlayback.
                        if (isDai(this.vdo) && simpleExoPlayer != null) {
                          simpleExoPlayer.setVolume(0);
                        }
                        break;
                      case VIDEO_PLAYBACK_RESUME_REQUESTED:
                        resumeOrStartPlayer();
                        if (isDai(this.vdo) && simpleExoPlayer != null) {
                          simpleExoPlayer.setVolume(mutePlayback ? 0f : 1f);
                        }
                        break;
                      case VIDEO_PLAYBACK_STOP_REQUESTED:
                        adManager.stopSession();
                        stopPlayer(false);
                        break;
                      case REINITIALIZE_PLAYBACK:
                        requestReinitialize();
                        break;
                      case SEEK_REQUESTED:
                        if (canSeek()) {
                          seekTo((long) next.getValue());
                        }
                        break;
                      case SEEK_END_REQUESTED:
                        seekToLive();
                        break;
                      case START_NEW_CLIP:
                        if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
                          simpleExoPlayer.setPlayWhenReady(false);
                        }
                        adManager.stopSession();
                        break;
                      case FINISH_PLAYBACK_REQUESTED:
                        finalizePlayer();
                        break;
                      // This needs an existing content player. startVideo(false) repositions it as
                      // for a new start, using any saved position or viewing history.
                      case RESTART_CONTENT_REQUESTED:
                        {
                          playerStateViewModel.setContentEnded(false);
                          adManager.createAdSession(video);
                          if (mutePlayback) {
                            simpleExoPlayer.setVolume(0f);
                          } else {
                            simpleExoPlayer.setVolume(1f);
                          }
                          startVideo(false);
                          break;
                        }
                      case MUTE_EVENT_REQUESTED:
                        // The flag is always stored, but volumes change only when a content player
                        // exists; otherwise the next player picks the flag up when it is built.
                        boolean mute = (boolean) next.getValue();
                        mutePlayback = mute;
                        if (simpleExoPlayer != null) {
                          if (mute) {
                            simpleExoPlayer.setVolume(0f);
                            if (adPlayer != null) {
                              adPlayer.setVolume(0f);
                            }
                            adManager.onVolumeChanged(0f);
                          } else {
                            simpleExoPlayer.setVolume(1f);
                            if (adPlayer != null) {
                              adPlayer.setVolume(1f);
                            }
                            adManager.onVolumeChanged(1f);
                          }
                        }
                        break;
                      // Both error events end the ad session and drop the ad player, so no ad
                      // continues over a failed content stream.
                      case VIDEO_PLAYBACK_ERROR:
                        adManager.stopSession();
                        releaseAdPlayer();
                        break;
                      case PLAYER_ERROR:
                        adManager.stopSession();
                        releaseAdPlayer();
                        break;
                      case RENDERED_FIRST_FRAME:
                        Log.d(TAG, "First frame rendered, DAI can be restarted again");
                        canTryRestartDaiStream = true;
                        renderedFirstFrame();
                        break;
                      case RESIZE_MODE_CHANGE_REQUESTED:
                        if (playerView != null) {
                          if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                          } else {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                          }
                        }
                        break;
                      case AUDIO_LANGUAGE_REQUESTED:
                        Object value = next.getValue();
                        if (value instanceof String) {
                          setAudioLanguage((String) value);
                        }
                        break;
                      case SUBTITLE_REQUESTED:
                        value = next.getValue();
                        if (value instanceof String) {
                          setSubtitle((String) value);
                        }
                        break;
                      case STREAM_QUALITY_CHANGE_REQUESTED:
                        // Overrides are recomputed from the current preference, using whether the
                        // stream is dynamic.
                        boolean isDynamic = isDynamic();
                        handleQualityOverrides(isDynamic);
                        break;
                      case SLIDE:
                        // The value is a Boolean for fullscreen. The view model state changes
                        // first so that updateAdPlayerState reports the new state to the ad SDK.
                        boolean fullscreen = (boolean) next.getValue();
                        playerStateViewModel.setPlayerState(
                            fullscreen
                                ? PlayerStateViewModel.PlayerState.FULLSCREEN
                                : PlayerStateViewModel.PlayerState.COLLAPSED);
                        updateAdPlayerState();
                        break;
                      case ORIENTATION_CHANGE:
                        updateAdPlayerState();
                        break;
                      case AD_CLICKED:
                        if (next.getValue() instanceof String) {
                          adClicked((String) next.getValue());
                        }
                        break;
                      case PAUSE_AD_CLICKED:
                        if (next.getValue() instanceof String) {
                          onPauseAdClicked((String) next.getValue());
                        }
                        break;
                      case PAUSE_AD_CLOSED:
                        onPauseAdClosed();
                        break;
                      case PIP_MODE_CHANGED:
                        if (next.getValue() instanceof Boolean) {
                          onPipModeChanged((Boolean) next.getValue());
                        }
                        break;
                    }
                  } catch (Exception e) {
                    // The player is finalized before rethrowing, so a failure in any handler
                    // leaves no player running.
                    finalizePlayer();
                    throw Exceptions.propagate(e);
                  }
                },
                e -> {
                  playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, e));
                  String errorMsg = "Event handling failed for asset " + (video != null ? video.getId() : null);
                  ErrorReporter.logError(TAG, errorMsg);
                  ErrorReporter.report(e);
                  Log.d(TAG, Log.getStackTraceString(e));
                });
    subscriptions.add(eventsSubscription);
  }

  public void destroy() {
    finalizePlayer();
  }

  /**
   * With onBackpressureDrop, a slow consumer loses events instead of failing the stream.
   */
  public Observable<PlaybackEvent> events() {
    return playbackEvents.onBackpressureDrop();
  }

  /**
   * Entering PiP with DAI asks for the fallback stream; leaving PiP on a Velnodex asset clears the
   * fallback flag and restarts.
   */
  private void onPipModeChanged(boolean inPipMode) {
    adManager.setInPipMode(inPipMode);
    if (inPipMode) {
      if (isDai(vdo)) {
        playbackEvents.onNext(new PlaybackEvent<>(PLAYER_FALLBACK_STREAM_REQUESTED, vdo));
      }
    } else if (vdo != null && vdo.getVideo().useVelnodexAsset()) {
      vdo.setUseFallbackStream(false);
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_RESTART_REQUESTED, vdo));
    }
  }

  private boolean offlineClockShiftError() {
    long clockShiftLimit = Duration.standardMinutes(15).getMillis();
    long checkTime = System.currentTimeMillis() + clockShiftLimit;
    long lastSecure =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("minute_timestamp", 0);
    return checkTime < lastSecure;
  }

  /**
   * Records the current playing state of both players. Below Android P, a session that reached its
   * first frame on L1 without a stored L1 preference schedules that preference to be set after 5
   * minutes, and reports the event.
   */
  private void renderedFirstFrame() {
    playerStateViewModel.setPlaying(
        simpleExoPlayer.isPlaying(),
        adPlayer != null && adPlayer.isPlaying());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      if (currentSecurityLevel == SecurityLevelService.SecurityLevel.L1
          && !SecurityLevelService.getPreferL1()) {
        subscriptions.add(
            Observable.timer(5, TimeUnit.MINUTES)
                .subscribe(
                    l -> {
                      SecurityLevelService.setPreferL1(true);
                    },
                    Throwable::printStackTrace));
        ErrorReporter.report(
            new Exception(
                "onRenderedFirstFrame succeeded after DrmPlayer switched to L1"));
      }
    }
  }

  /**
   * Each open restarts the one-second playhead polling and gets a new SCTE parser. A fresh player
   * plus startVideo is used when there is no player, for a resume, or for an L1 restart; otherwise
   * prepareNewContent rebuilds the player without startVideo's positioning.
   */
  private void openVideo(VideoDataObject vdo, boolean oldSessionNotFinished) {
    offlinePlayback = false;
    createPlayheadSubscription();
    parser = new ScteParser();
    if (simpleExoPlayer == null
        || oldSessionNotFinished
        || restartWithL1) {
      initializeExoPlayerForContent(vdo);
      startVideo(oldSessionNotFinished);
    } else {
      prepareNewContent(vdo);
    }
  }

  /**
   * A resume restores the saved position and stays paused during an ad break. An L1 restart
   * restores the saved position. A fresh start picks the saved position, then the spoiler-free
   * offset, then the viewing history. Both fields are reset at the end on every path.
   */
  private void startVideo(boolean oldSessionNotFinished) {
    boolean canSeek = canSeek();
    if (!canSeek) {
      seekToLive();
    }
    if (oldSessionNotFinished) {
      if (savedPlaybackPosition > 0 && canSeek) {
        seekTo(savedPlaybackPosition);
      }
      simpleExoPlayer.setPlayWhenReady(playing && !adBreakOngoing);
    } else {
      if (restartWithL1 && !adBreakOngoing) {
        if (savedPlaybackPosition > 0 && canSeek) {
          seekTo(savedPlaybackPosition);
        }
        simpleExoPlayer.setPlayWhenReady(playing);
      } else {
        long initialPosition = 0;
        long duration = getDuration();
        if (savedPlaybackPosition > 0) {
          initialPosition = savedPlaybackPosition;
        } else {
          // A spoiling video starts at its non-spoiling offset unless start-from-beginning was
          // asked for, and that request is then cleared.
          if (video.isSpoiling()) {
            if (!vdo.isStartFromBeginning()) {
              initialPosition = video.getNonSpoilingDuration().getMillis();
            }
            // Reset start from beginning on spoiling playbacks
            vdo.setStartFromBeginning(false);
          } else if (video.getViewingHistory().getResumePosition() != 0
              && !video.skipViewingHistory()) {
            // Start from saved position instead if content is longer than 5 minutes
            if (duration <= 0 || duration >= 5 * 60 * 1000) {
              // 5 * 60 * 1000 = 300_000 ms. An unknown duration (<= 0) also allows the resume,
              // whose position the history keeps in seconds.
              initialPosition = video.getViewingHistory().getResumePosition() * 1000;
            }
          }
        }
        // The position is cast to int before seeking; for non-seekable content this step is
        // skipped, because it was already moved to live above.
        if (canSeek) {
          seekTo((int) initialPosition);
        }
        playbackEvents.onNext(
            new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_VIDEO_OPENED,
                new PlaybackEventStartObject(video, duration)));
      }
    }
    restartWithL1 = false;
    savedPlaybackPosition = 0;
  }

  private boolean isNews24(@Nullable VideoDataObject vdo) {
    return vdo != null && VideoUtils.isNews24(vdo.getVideo());
  }

  /**
   * DAI is decided only by the default stream type, and a null object is never DAI.
   */
  private boolean isDai(@Nullable VideoDataObject vdo) {
    return vdo != null && vdo.getDefaultStreamType() == Play.StreamType.DAI;
  }

  /**
   * Only DAI needs it. This decides whether startAdBreak tears the content player down and whether
   * the post-break path refetches and rebuilds it.
   */
  private boolean requiresSinglePlayerInstance(@Nullable VideoDataObject vdo) {
    if (isDai(vdo)) {
      Log.d(TAG, "DAI stream requires a single player instance");
      return true;
    }
    return false;
  }

  /**
   * Handles only a DrmSessionException caused by an HTTP response code error. It wraps that as a
   * 400, 500 or generic exception, reports it, and emits PLAYER_ERROR itself, so returning true
   * makes onPlayerError return without emitting a second PLAYER_ERROR.
   */
  private boolean mapInvalidResponseToInternalError(ExoPlaybackException exoPlaybackException,
      Exception exception) {
    if (exception instanceof DrmSessionException) {
      DrmSessionException drmSessionException = (DrmSessionException) exception;
      Throwable cause = drmSessionException.getCause();
      if (cause instanceof InvalidResponseCodeException) {
        InvalidResponseCodeException invalidResponseCodeException = (InvalidResponseCodeException) cause;
        DataSpec dataSpec = invalidResponseCodeException.dataSpec;
        if (dataSpec != null) {
          Uri uri = dataSpec.uri;
          if (uri != null) {
            ErrorReporter.setCustomKey("request_uri", uri.toString());
          }
        }
        ExoPlayerInvalidResponseCodeException exoPlayerInvalidResponseCodeException;
        int responseCode = invalidResponseCodeException.responseCode;
        if (responseCode == 400) {
          crashlyticsLogHeaders(invalidResponseCodeException);
          exoPlayerInvalidResponseCodeException = new ExoPlayerInvalidResponseCode400Exception(exoPlaybackException, responseCode);
        } else if (responseCode == 500) {
          exoPlayerInvalidResponseCodeException = new ExoPlayerInvalidResponseCode500Exception(exoPlaybackException, responseCode);
        } else {
          exoPlayerInvalidResponseCodeException = new ExoPlayerInvalidResponseCodeException(exoPlaybackException, responseCode);
        }
        String errorMsg = "Player error for asset " + (video != null ? video.getId() : "null") + ", error TYPE RENDERER, " + "rendererIndex " + exoPlaybackException.rendererIndex + ", response code " + responseCode;
        ErrorReporter.logError(TAG, errorMsg);
        ErrorReporter.report(exoPlayerInvalidResponseCodeException);
        playbackEvents.onNext(
            new PlaybackEvent<>(
                PlaybackEvent.EventType.PLAYER_ERROR, exoPlayerInvalidResponseCodeException));
        return true;
      }
    }
    return false;
  }

  /**
   * Joins the headers as "Key: v1, v2. " per header, for example "Content-Type: text/plain. ", and
   * stores them under one reporter key. Any failure is only logged.
   */
  private void crashlyticsLogHeaders(InvalidResponseCodeException invalidResponseCodeException) {
    try {
      if (invalidResponseCodeException.headerFields != null) {
        StringBuilder headerStringBuilder = new StringBuilder();
        for (String key : invalidResponseCodeException.headerFields.keySet()) {
          headerStringBuilder.append(key).append(": ");
          boolean first = true;
          for (String value : invalidResponseCodeException.headerFields.get(key)) {
            if (!first) {
              headerStringBuilder.append(", ");
            } else {
              first = false;
            }
            headerStringBuilder.append(value);
          }
          headerStringBuilder.append(". ");
        }
        ErrorReporter.setCustomKey("request_headers", headerStringBuilder.toString());
      }
    } catch (Exception e) {
      Log.d(TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Gives "null" without a content player; otherwise it names the renderer type at the error's
   * renderer index.
   */
  private String getTrackType(ExoPlaybackException e) {
    return simpleExoPlayer != null
        ? getTrackTypeString(this.simpleExoPlayer.getRendererType(e.rendererIndex))
        : "null";
  }

  /**
   * Only DAI gets a filter; for every other stream the analytics layer is given null.
   */
  private Func1<ExoPlaybackException, Boolean> getErrorFilter() {
    return isDai(vdo) ? e -> shouldHandleDaiStreamError(e) : null;
  }

  /**
   * False only for a source error while a DAI restart is still available; every other error gives
   * true.
   */
  private boolean shouldHandleDaiStreamError(ExoPlaybackException e) {
    return e.type != ExoPlaybackException.TYPE_SOURCE || !canTryRestartDaiStream;
  }

  /**
   * The current player must exist. Its position is saved, then it is torn down and nulled so that
   * openVideo takes the fresh-player path. The security level choice and the open run again, and
   * the user's play state is applied to the new player.
   */
  private void requestReinitialize() {
    savedPlaybackPosition = simpleExoPlayer.getCurrentPosition();
    stopPlayer(false);
    simpleExoPlayer = null;
    initializeVideo(vdo);
    simpleExoPlayer.setPlayWhenReady(playing);
  }

  /**
   * Applies only to DAI. The player is torn down and nulled before the fallback is requested, and
   * true tells onPlayerError to skip its PLAYER_ERROR.
   */
  private boolean useFallbackStreamIfAvailable(ExoPlaybackException e) {
    if (isDai(vdo)) {
      Log.w(TAG, "DAI stream failed, requesting a fallback stream", e);
      stopPlayer(false);
      simpleExoPlayer = null;
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_FALLBACK_STREAM_REQUESTED, vdo));
      return true;
    }
    return false;
  }

  /**
   * A type below the custom base that matches none of the known constants returns "?".
   */
  private static String getTrackTypeString(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
        return "audio";
      case C.TRACK_TYPE_VIDEO:
        return "video";
      case C.TRACK_TYPE_TEXT:
        return "text";
      case C.TRACK_TYPE_METADATA:
        return "metadata";
      case C.TRACK_TYPE_CAMERA_MOTION:
        return "camera motion";
      case C.TRACK_TYPE_NONE:
        return "none";
      case C.TRACK_TYPE_DEFAULT:
        return "default";
      default:
        return trackType >= C.TRACK_TYPE_CUSTOM_BASE ? "custom (" + trackType + ")" : "?";
    }
  }

  /**
   * A stuck playlist ends playback instead of restarting. Otherwise one restart is allowed per
   * rendered first frame: the flag is cleared, the player is torn down, the config is refetched,
   * and a restart is requested. A second failure before a new first frame falls through to the
   * normal error handling.
   */
  private boolean restartDaiStreamIfAvailable(@Nullable ExoPlaybackException e) {
    if (isDai(this.vdo)) {
      if (e != null && e.getCause() instanceof PlaylistStuckException) {
        playbackEvents.onNext(
          new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
        return true;
      }
      if (canTryRestartDaiStream) {
        Log.w(TAG, "DAI stream failed, restarting stream", e);
        canTryRestartDaiStream = false;
        stopPlayer(false);
        simpleExoPlayer = null;
        ApiWrapper.fetchConfig()
                .timeout(CONFIG_REFRESH_TIMEOUT_S, TimeUnit.SECONDS)
                .onErrorReturn(throwable -> {
                  Log.e(TAG, "Config refresh error", throwable);
                  return null;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    configItem -> {
                      if (configItem != null) {
                        AppConfig.setConfig(configItem);
                      }
                      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_RESTART_REQUESTED, vdo));
                    },
                    throwable -> {
                      Log.e(TAG, "Player restart error", throwable);
                      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, e));
                    });
        return true;
      }
    }
    return false;
  }

  /**
   * Applies only when the video names a different 25 fps asset. The high-fps error is emitted,
   * followed by a quickswitch request to that asset's id.
   */
  private boolean requestLowFpsSourceWithError(ExoPlaybackException playbackException) {
    if (video.fps25 > 0 && video.fps25 != video.getId()) {
      DebugAssert.assertCondition(false);
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, new ExoPlayerHighFpsException(playbackException)));
      playbackEvents.onNext(new PlaybackEvent<>(CAMERA_QUICKSWITCH_REQUESTED, video.fps25));
      return true;
    }
    return false;
  }

  /**
   * Applies only when an L1-capable device is running L3. L1_OVERRIDE makes initializeVideo use L1
   * on the rebuild, after which the condition no longer holds, so there is at most one retry.
   */
  private boolean requestRestartWithL1() {
    if (deviceSecurityLevel == SecurityLevelService.SecurityLevel.L1
        && currentSecurityLevel == SecurityLevelService.SecurityLevel.L3) {
      restartWithL1 = true;
      currentSecurityLevel = SecurityLevelService.SecurityLevel.L1_OVERRIDE;
      ErrorReporter.setCustomKey("retry with L1", true);
      requestReinitialize();
      return true;
    }
    return false;
  }

  /**
   * Only renderer errors caused by a decoder initialization failure that carry codec info add the
   * two breadcrumb lines; all other errors add nothing.
   */
  private void logDecoderInitializationException(final ExoPlaybackException error) {
    if (error.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = error.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
        if (codecInfo == null) {
          return;
        }
        String decoderNameAndMimeType =
            "Decoder failed to initialize, codec name:"
            + codecInfo.name
            + ", mimeType: "
            + codecInfo.mimeType;
        ErrorReporter.log(TAG, decoderNameAndMimeType);

        String decoderInfo =
            "Decoder info: hardwareAccelerated: "
            + codecInfo.hardwareAccelerated
            + ", softwareOnly: "
            + codecInfo.softwareOnly
            + ", secure: "
            + codecInfo.secure
            + ", adaptive: "
            + codecInfo.adaptive
            + ", from vendor: "
            + codecInfo.vendor;
        ErrorReporter.log(TAG, decoderInfo);
      }
    }
  }

  /**
   * Returns the wall-clock time since startAdBreak only if it is positive, shorter than the
   * current window and not ignored. It always clears adTimeStart. For example, 45,000 ms against a
   * 7,200,000 ms window returns 45,000. With adTimeStart at 0, the elapsed value is the whole
   * epoch time, which exceeds the window, so 0 is returned. The content player must exist.
   */
  private long getAdBreakEnd() {
    long currentTimeMillis = System.currentTimeMillis();
    long timeElapsedSinceStart = currentTimeMillis - adTimeStart;
    Timeline.Window window = new Timeline.Window();
    Timeline timeline = this.simpleExoPlayer.getCurrentTimeline();
    long windowDurationMs = timeline.getWindow(this.simpleExoPlayer.getCurrentWindowIndex(), window).getDurationMs();
    adTimeStart = 0;
    return timeElapsedSinceStart > 0 && timeElapsedSinceStart < windowDurationMs && !shouldIgnoreAdBreakLength ? timeElapsedSinceStart : 0;
  }

  /**
   * The first 0 appears twice, from startWith and from the interval, but distinctUntilChanged
   * passes it once. Remaining time is rounded up and then reduced by one. For example, duration
   * 15,000 and position 3,200 give 12 s, which is emitted as 11. Values of 0 or below, including
   * those from an unknown duration, are skipped. The field is read on every tick, so polling goes
   * quiet once releaseAdPlayer nulls it.
   */
  private void subscribeAdPositionUpdate(final PulseVideoAd ad) {
    if (null != adPlayheadSubscription) {
      adPlayheadSubscription.unsubscribe();
    }

    adPlayheadSubscription =
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .startWith(0L)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(
                aLong -> DrmPlayer.this.adPlayer != null && adPlayer.getPlayWhenReady())
            .map(aLong -> adPlayer.getDuration() - adPlayer.getCurrentPosition())
            .map(value -> (int) Math.ceil((double) value / 1000))
            .distinctUntilChanged()
            .subscribe(
                remainingSeconds -> {
                  if (remainingSeconds > 0) {
                    playbackEvents.onNext(
                      new PlaybackEvent<>(PlaybackEvent.EventType.AD_REMAINING_DURATION, (remainingSeconds - 1)));
                    ad.adPositionChanged(adPlayer.getCurrentPosition() / 1000f);
                  }
                },
                e -> Log.e(Application.appName, Log.getStackTraceString(e)));
  }

  /**
   * Dynamic content returns the live position. VOD prefers the DASH manifest duration and then the
   * player's duration, and returns 0 if neither is positive. Without a player, the duration from
   * the video metadata is used.
   */
  private long getDuration() {
    SimpleExoPlayer player = simpleExoPlayer;
    if (player != null) {
      if (isDynamic()) {
        return getLivePositionMs();
      }

      long duration = 0;
      Object payload = player.getCurrentManifest();
      if (payload instanceof DashManifest) {
        DashManifest manifest = (DashManifest) payload;
        duration = manifest.durationMs;
      }
      if (duration <= 0) {
        duration = simpleExoPlayer.getDuration();
      }
      if (duration > 0) {
        return duration;
      }
    } else if (video != null) {
      return video.getDuration();
    }
    return 0;
  }

  /** Returns the playhead while playback is requested, otherwise 0. */
  private long getElapsedPosition(long playhead) {
    if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
      return playhead;
    } else {
      return 0;
    }
  }

  private long getPlayheadPosition() {
    if (null != simpleExoPlayer) {
      return simpleExoPlayer.getCurrentPosition();
    } else {
      return 0;
    }
  }

  /**
   * Idle and ended states return null, which the playhead stream filters out. Without a player the
   * state is -1, so an object is still built with position 0 and buffered -1.
   */
  private PlaybackEventPlayheadObject getPlaybackEventPlayheadObject(
      Long aLong) {
    int state = simpleExoPlayer != null ? simpleExoPlayer.getPlaybackState() : -1;
    if (state == Player.STATE_ENDED || state == Player.STATE_IDLE) {
      return null;
    }
    long buffered =
        simpleExoPlayer == null ? -1 :
        simpleExoPlayer.getBufferedPosition();
    boolean isDynamic = isDynamic();
    if (isDynamic) {
      return new PlaybackEventPlayheadObject(
          getPlayheadPosition(), getDuration(), buffered, isDynamic, getElapsedPosition(aLong));
    } else {
      return new PlaybackEventPlayheadObject(
          getPlayheadPosition(), getDuration(), buffered, isDynamic);
    }
  }

  /**
   * Records the break start for getAdBreakEnd and pauses content. For DAI, the content position is
   * saved and the player is stopped while keeping the analytics session. It is not nulled, so
   * startContentPlaybackFromAdSession finds it IDLE and rebuilds it.
   */
  @Override
  public void startAdBreak(int duration) {
    adBreakOngoing = true;
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_BREAK_STARTED));
    startAdTimer();

    if (simpleExoPlayer != null) {
      simpleExoPlayer.setPlayWhenReady(false);
      if (requiresSinglePlayerInstance(vdo)) {
        contentPositionBeforeAdBreakMs = simpleExoPlayer.getContentPosition();
        youboraAnalytics.setAdbreakStarted(true);
        stopPlayer(true);
      }
    }
  }

  /**
   * getAdBreakEnd must run before releaseAdPlayer, which resets adTimeStart. Dynamic content is
   * moved forward by the break length. Unscripted VOD past 3,000 ms rewinds 3 s, for example
   * 62,000 to 59,000. adBreakOngoing is cleared last, so pause and resume requests during this
   * method still skip the content player.
   */
  @Override
  public void startContentPlaybackFromAdSession() {
    ExoPlaybackException error = simpleExoPlayer != null ? simpleExoPlayer.getPlayerError() : null;
    if (error != null) {
      Log.d(AdManager.TAG, "Error in content player, skip playback start", error);
      return;
    }

    if (isDai(vdo)) {
      Log.d(TAG, "DAI should show only prerolls from Pulse");
      adManager.setShowOnlyPrerolls(true);
    }

    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_BREAK_COMPLETED));
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.AD_REMAINING_DURATION, -1));
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.ADS_REMAINING,
            new Pair<>(0, 0)));
    if (simpleExoPlayer != null) {
      if (!youboraAnalytics.hasAdapter()) {
        youboraAnalytics.setPlayer(simpleExoPlayer, bandwidthMeter, requiresSinglePlayerInstance(vdo), getErrorFilter());
        youboraAnalytics.fireInit();
      } else {
        youboraAnalytics.setAdbreakStarted(false);
        youboraAnalytics.fireAdBreakEnded();
        youboraAnalytics.stopAdsAdapter();
      }
    }
    if (playerView != null) {
      playerView.setShutterBackgroundColor(Color.BLACK);
    }
    if (isDynamic()) {
      long timeToAdd = getAdBreakEnd();
      shouldIgnoreAdBreakLength = false;
      seekTo(getPlayheadPosition() + timeToAdd);
      handleChannelTimelineDrop();
    } else if (!this.video.isAdBreaksScripted() && getPlayheadPosition() > 3000) {
      seekTo(getPlayheadPosition() - 3000);
    }

    releaseAdPlayer();
    // A DAI player left idle by startAdBreak is rebuilt from freshly fetched play data and
    // returned to the content position saved before the break; other players are only reattached
    // to the view.
    if (requiresSinglePlayerInstance(vdo)
        && simpleExoPlayer != null
        && simpleExoPlayer.getPlaybackState() == Player.STATE_IDLE
        && playerView != null) {
      if (playRefreshSubscription != null && !playRefreshSubscription.isUnsubscribed()) {
        playRefreshSubscription.unsubscribe();
      }
      // Both fields hold the same subscription, so onActivityStop also cancels this refetch.
      playRefreshSubscription = resumePlaySubscription =
          PlayApi.getInstance()
              .fetchVideoData(
                  context,
                  vdo.getVideo().id,
                  false,
                  vdo.isStartMuted(),
                  vdo.isUseFallbackStream())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                  vdo -> {
                    this.vdo = vdo;
                    try {
                      initializeExoPlayerForContent(vdo);
                      if (!canSeek()) {
                        seekToLive();
                      } else if (contentPositionBeforeAdBreakMs > 0) {
                        seekTo(contentPositionBeforeAdBreakMs);
                      }
                      simpleExoPlayer.setPlayWhenReady(playing);
                    } catch (Exception e) {
                      Log.d(TAG, "Failed to restart content after adbreak: " + e.getMessage());
                    }
                  },
                  e -> {
                    Log.e(TAG, "getPlay() error", e);
                    playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, e));
                  });
    } else {
      if (playerView != null && simpleExoPlayer != null) {
        playerView.setPlayer(simpleExoPlayer);
        // Playback is resumed only for a player that is ready or buffering; an idle or ended
        // player is left as it is.
        if (simpleExoPlayer.getPlaybackState() == Player.STATE_READY
            || simpleExoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
          simpleExoPlayer.setPlayWhenReady(playing);
        }
      }
    }
    setPlaying(playing);
    adBreakOngoing = false;
  }

  @Override
  public void stopContentPlaybackFromAdSession() {
    // Marks the content as ended and warns listeners that playback is about to finish.
    playerStateViewModel.setContentEnded(true);
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_WARNING, true));
  }

  @Override
  public void onIsLoadingChanged(boolean isLoading) {}

  public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {}

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

  @Override
  public void onSeekProcessed() {}

  /**
   * The buffering events carry the current playhead. ENDED reaches AdManager only while playback
   * was requested, so an ended state on a paused player is ignored.
   */
  @Override
  public void onPlaybackStateChanged(int state) {
    switch (state) {
      case Player.STATE_BUFFERING:
        playbackEvents.onNext(
            new PlaybackEvent<>(PLAYER_BUFFERING_STARTED, getPlayheadPosition()));
        break;
      case Player.STATE_READY:
        playbackEvents.onNext(
            new PlaybackEvent<>(PLAYER_BUFFERING_COMPLETED, getPlayheadPosition()));
        break;
      case Player.STATE_ENDED:
        if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
          adManager.contentFinished();
        }
        break;
    }
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    playerStateViewModel.isPlayingContent().setValue(isPlaying);
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  /**
   * Diagnostic keys are set first, so every report below carries them. Each recovery step that
   * takes over returns early without PLAYER_ERROR. Handled-but-unrecovered cases break out and end
   * with the single PLAYER_ERROR emission at the bottom.
   */
  @Override
  public void onPlayerError(final ExoPlaybackException error) {
    if (simpleExoPlayer != null) {
      ErrorReporter.setCustomKey(
          "Playback position",
          simpleExoPlayer.getCurrentPosition() + "/" + simpleExoPlayer.getDuration());
      Format videoFormat = simpleExoPlayer.getVideoFormat();
      ErrorReporter.setCustomKey(
          "Video format", videoFormat != null ? videoFormat.toString() : "null");
      Format audioFormat = simpleExoPlayer.getAudioFormat();
      ErrorReporter.setCustomKey(
          "Audio format", audioFormat != null ? audioFormat.toString() : "null");
      try {
        HttpDataSourceException httpDataSourceException = NullableUtils.findHttpException(error);
        DataSpec dataSpec = httpDataSourceException == null ? null : httpDataSourceException.dataSpec;
        Uri uri = dataSpec == null ? null : dataSpec.uri;
        if (uri == null) {
          ErrorReporter.setCustomKey("Error URI", "null");
        } else {
          ErrorReporter.setCustomKey("Error URI", uri.toString());
        }
        int code = 0;
        String body = "null";
        if (httpDataSourceException instanceof InvalidResponseCodeException) {
          InvalidResponseCodeException invalidResponseCodeException =
              (InvalidResponseCodeException) httpDataSourceException;
          code = invalidResponseCodeException.responseCode;
          byte[] responseBody = invalidResponseCodeException.responseBody;
          // Only bodies of 1 to 299 bytes are decoded as UTF-8 and stored; otherwise the key holds
          // "null".
          if (responseBody != null && responseBody.length > 0 && responseBody.length < 300) {
            body = new String(responseBody, StandardCharsets.UTF_8);
          }
        }
        ErrorReporter.setCustomKey("Error HTTP code", code);
        ErrorReporter.setCustomKey("Error HTTP body", body);
      } catch (Exception e) {
        Log.e(TAG, "Could not retrieve error details", e);
      }
    }
    if (bandwidthMeter != null) {
      ErrorReporter.setCustomKey("Bitrate estimate", bandwidthMeter.getBitrateEstimate());
    }

    switch (error.type) {
      case ExoPlaybackException.TYPE_SOURCE:
        {
          // A source error first tries the 25 fps asset and then a DAI restart, and is reported
          // only if neither applies.
          if (requestLowFpsSourceWithError(error)) {
            return;
          }
          if (restartDaiStreamIfAvailable(error)) {
            return;
          }
          String errorMsg =
              "Player error for asset "
                  + (video != null ? video.getId() : "null")
                  + ", error TYPE SOURCE";
          ErrorReporter.logError(TAG, errorMsg);
          ErrorReporter.report(error.getSourceException());
          break;
        }
      case ExoPlaybackException.TYPE_RENDERER:
        {
          // ExoPlayer 2.14 reports a timed-out player operation as a renderer error.
          if (error.getRendererException() instanceof ExoTimeoutException) {
            String errorMsg =
                "Player error for asset "
                    + (video != null ? video.getId() : "null")
                    + ", error TYPE TIMEOUT";
            ErrorReporter.logError(TAG, errorMsg);
            ErrorReporter.report(error.getRendererException());
            break;
          }
          // An L1 retry is tried before the renderer is classified, so a successful retry is never
          // reported as an error.
          if (requestRestartWithL1()) {
            return;
          }
          ErrorReporter.setCustomKey("Renderer type", getTrackType(error));
          Exception exception = error.getRendererException();
          if (mapInvalidResponseToInternalError(error, exception)) {
            return;
          }
          String errorMsg =
              "Player error for asset "
                  + (video != null ? video.getId() : "null")
                  + ", error TYPE RENDERER, "
                  + "rendererIndex "
                  + error.rendererIndex;
          ErrorReporter.logError(TAG, errorMsg);
          logDecoderInitializationException(error);
          ErrorReporter.report(error.getRendererException());
          // A crypto failure gets one more DAI restart attempt. If that is not available, the
          // fallback stream is tried next.
          if (error.getCause() instanceof MediaCodec.CryptoException) {
            Log.w(TAG, "DAI stream failed due to MediaCodec.CryptoException, trying to retry", error);
            if (restartDaiStreamIfAvailable(error)) {
              return;
            }
            Log.w(TAG, "DAI stream retrying not available");
          }
          if (useFallbackStreamIfAvailable(error)) {
            return;
          }
          break;
        }
      case ExoPlaybackException.TYPE_REMOTE:
        {
          String errorMsg =
              "Player error for asset "
                  + (video != null ? video.getId() : "null")
                  + ", error TYPE REMOTE";
          ErrorReporter.logError(TAG, errorMsg);
          ErrorReporter.report(error);
          break;
        }
      case ExoPlaybackException.TYPE_UNEXPECTED:
        {
          String errorMsg =
              "Player error for asset "
                  + (video != null ? video.getId() : "null")
                  + ", error TYPE UNEXPECTED";
          ErrorReporter.logError(TAG, errorMsg);
          ErrorReporter.report(error.getUnexpectedException());
          break;
        }
    }

    Log.e(TAG, "Player error, type: " + error.type, error);
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.PLAYER_ERROR, error));
  }

  @Override
  public void onPositionDiscontinuity(int reason) {}

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  @Override
  public void onRepeatModeChanged(int repeatMode) {}

  /**
   * Runs only for News24 DASH manifests once a parser exists. For each event in urn event streams,
   * the event start is compared with the current presentation time. Ads are extended when playback
   * is requested, the event is between 0 and 5 s away, its segmentation typeId is 1, and more than
   * 5 s have passed since the last extension. An exception stops scanning that period's remaining
   * streams.
   */
  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    Object manifest = simpleExoPlayer.getCurrentManifest();
    if (isNews24(vdo)
        && manifest instanceof DashManifest
        && parser != null) {
      for (int x = 0; x < ((DashManifest) manifest).getPeriodCount(); x++) {
        Period period = ((DashManifest) manifest).getPeriod(x);
        int length = period.eventStreams.size();
          for (int i = 0; i < length; i++) {
            try {
              EventStream stream = period.eventStreams.get(i);
              if (stream.schemeIdUri.startsWith("urn")) {
                for (int j = 0; j < stream.events.length; j++) {
                  EventMessage message = stream.events[j];
                  long presentationTimesUs = stream.presentationTimesUs[j];
                  DateTime eventStart = new DateTime(presentationTimesUs / 1000);
                  int windowIndex = simpleExoPlayer.getCurrentWindowIndex();
                  Timeline.Window window = new Timeline.Window();
                  try {
                    if (windowIndex < simpleExoPlayer.getCurrentTimeline().getWindowCount()) {
                      simpleExoPlayer.getCurrentTimeline().getWindow(windowIndex, window);
                    }
                  } catch (Exception e) {
                    String errorMsg = "Failed to gte current window for calculations";
                    ErrorReporter.logError(TAG, errorMsg);
                    ErrorReporter.report(e);
                  }
                  // The current presentation time is the window's offset into its first period
                  // plus the playhead, both in ms, read as an epoch timestamp.
                  long presentationTimeInMs =
                      window.positionInFirstPeriodUs / 1000
                          + simpleExoPlayer.getCurrentPosition();
                  DateTime presentationTime = new DateTime(presentationTimeInMs);
                  ScteEvent parse = parser.parse(message.messageData);
                  Duration duration = new Duration(presentationTime, eventStart);
                  if (DeviceUtils.isDebugBuild()) {
                    Log.d(
                        "ScteMarkerLog",
                            "PresentationTime "
                                + j
                                + " "
                                + new DateTime(presentationTimesUs / 1000)
                                + " and time until next break: "
                                + duration.getStandardSeconds());
                  }
                  if (simpleExoPlayer != null
                          && simpleExoPlayer.getPlayWhenReady()
                          && duration.getStandardSeconds() > 0
                          && duration.getStandardSeconds() < 5
                          && parse.segmentationDescriptor != null
                          && parse.segmentationDescriptor.typeId == 1
                          && fireEventTime + 5000 < System.currentTimeMillis()) {
                    if (DeviceUtils.isDebugBuild()) {
                      Log.d("ScteMarkerLog", "" + parse.toString());
                      Log.d(
                          "ScteMarkerLog",
                          "current position " + simpleExoPlayer.getCurrentPosition());
                    }
                    fireEventTime = System.currentTimeMillis();
                    // The lead time is at least 2 s. An event 3 s away gives extendSession(3), and
                    // one 1 s away gives extendSession(2).
                    long timeToAdvertisement = 2;
                    if (duration.getStandardSeconds() > 2) {
                      timeToAdvertisement = duration.getStandardSeconds();
                    }
                    adManager.extendSession(timeToAdvertisement);
                  }
                }
              } else if (DeviceUtils.isDebugBuild()) {
                Log.d("MarkerLog", "EventStream found, but schemeIdUri is " + stream.schemeIdUri);
              }
            } catch (Exception e) {
              Log.d(getClass().getSimpleName(), Log.getStackTraceString(e));
              break;
            }
          }
        }
      }
  }

  @Override
  public void onTimelineChanged(
          Timeline timeline,
          @Nullable Object manifest,
          int reason) {}

  /**
   * Runs on every track change. The first change of a video performs the initial seek and clears
   * the one-shot overrides. Start-from-beginning is cleared on every change. A failure in that
   * block is logged, and the quality, language and state updates still run.
   */
  @Override
  public void onTracksChanged(
      TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    long position = 0;
    boolean dynamic = isDynamic();

    try {
      playerStateViewModel.setDynamic(dynamic);
      position = getDuration();
      playerStateViewModel.setDuration(position);
      if (initialTrackChange) {
        initialTrackChange = false;
        handleInitialSeek(dynamic, position);
        playerStateViewModel.setOverrideLivePositionMs(C.POSITION_UNSET);
        vdo.setOverrideLiveOffsetMs(C.POSITION_UNSET);
      }
      vdo.setStartFromBeginning(false);
    } catch (Exception e) {
      Log.e(Application.appName, Log.getStackTraceString(e));
    }

    handleQualityOverrides(dynamic);
    // Only on Android P with L3 does the stutter-fix view's visibility follow the dynamic flag.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
        && currentSecurityLevel == SecurityLevelService.SecurityLevel.L3) {
      if (rootView != null) {
        View v = rootView.findViewById(R.id.pie_live_video_stutter_fix_hack);
        if (v != null) {
          v.setVisibility(dynamic ? View.VISIBLE : View.GONE);
        }
      }
    }

    List<String> audioLanguages = PlayerUtilKt.getAudioLanguages(trackSelector);
    String selectedAudioLanguage = PlayerUtilKt.getSelectedAudioLanguage(trackSelections);
    List<String> subtitleLocales =
        PlayerUtilKt.getSubtitleLocales(trackSelector);
    playerStateViewModel.setLanguageData(
        audioLanguages, selectedAudioLanguage, subtitleLocales);
    mediaSourceEventListener.setDynamic(dynamic);
    youboraAnalytics.setContentIsLive(dynamic);
    // The value named position is the duration from getDuration, which is the live position for
    // dynamic content.
    PlayerStateObject playerStateObject =
        new PlayerStateObject(position, dynamic, deviceSecurityLevel);
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.PLAYER_TRACK_CHANGED, playerStateObject));
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {}

  @Override
  public void showPauseAd(PulsePauseAd pulsePauseAd) {
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.OPEN_PAUSE_AD, pulsePauseAd));
    youboraAnalytics.firePauseAdShown(pulsePauseAd.getCampaignIdentifier(), pulsePauseAd.getTitle());
  }

  @Override
  public void onAdPlaybackError(
      final PulseVideoAd adObject, final PulseAdError adError, final Throwable cause) {
    adFailed(adObject, adError, cause);
  }

  @Override
  public void onAdSystemError(final Throwable exception) {
    ErrorReporter.report(exception);
    youboraAnalytics.fireAdError(exception.getMessage(), exception);
  }

  /**
   * The SDK is told first. If adFailed itself throws, the error report, analytics and AD_ERROR are
   * skipped, and the SDK exception is reported instead.
   */
  private void adFailed(final PulseVideoAd adObject, PulseAdError adError, final Throwable cause) {
    try {
      adObject.adFailed(adError);
      ErrorReporter.report(cause);
      youboraAnalytics.fireAdError("Pulse ad failed, reason: " + adError, cause);
      playbackEvents.onNext(new PlaybackEvent<>(AD_ERROR, new Pair<>(adError, "not_defined")));
    } catch (Exception ex) {
      Log.d(TAG, "SDK failed adFailed.");
      ErrorReporter.report(ex);
    }
  }

  /**
   * Remaining-time updates stop before the SDK is told. SDK exceptions are only logged.
   */
  private void adFinished(final PulseVideoAd currentAdObject) {
    try {
      if (null != adPlayheadSubscription) {
        adPlayheadSubscription.unsubscribe();
      }

      Log.d(AdManager.TAG, "Ad finished");
      currentAdObject.adFinished();
    } catch (Exception ex) {
      Log.d(TAG, "SDK failed ad finished.");
    }
  }

  /**
   * The files are copied and sorted by bitrate from highest to lowest, so the first one passing
   * the predicate is the highest-bitrate MP4 under the limit. It returns null when there are no
   * files or none pass.
   */
  private MediaFile getMediaFile(PulseVideoAd adObject) {
    if (adObject.getMediaFiles() != null && !adObject.getMediaFiles().isEmpty()) {
      ArrayList<MediaFile> mediaFiles = new ArrayList<>(adObject.getMediaFiles());
      MediaFile mediaFile = null;
      Collections.sort(
          mediaFiles, (o1, o2) -> Double.compare(o2.getBitRate(), o1.getBitRate()));
      mediaFile = getFirst(filter(mediaFiles, phoneFriendlyType()), null);
      return mediaFile;
    }

    return null;
  }

  /**
   * Only MP4 files strictly below AdManager's ad bitrate limit pass.
   */
  private Predicate<MediaFile> phoneFriendlyType() {
    return new Predicate<MediaFile>() {
      @Override
      public boolean apply(MediaFile mediaFile) {
        return mediaFile != null
            && "video/mp4".equals(mediaFile.getMimeType())
            && mediaFile.getBitRate() < AdManager.AD_BITRATE_LIMIT;
      }
    };
  }

  @Override
  public void onVelnodexInitialisedForVideo() {}

  /**
   * With video data present, the fallback stream is requested instead of failing playback;
   * PLAYER_ERROR is used only when there is no data to fall back to.
   */
  @Override
  public void onVelnodexInitFailed(final int errorCode) {
    String errorMsg = "Velnodex init failed for: " + (video != null ? video.getId() : "null") + ", errorCode: " + errorCode;
    ErrorReporter.logError(TAG, errorMsg);
    VelnodexException exception = new VelnodexException(errorMsg);
    ErrorReporter.report(exception);
    if (vdo == null) {
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_ERROR, exception));
    } else {
      playbackEvents.onNext(new PlaybackEvent<>(PLAYER_FALLBACK_STREAM_REQUESTED, vdo));
    }
  }

  @Override
  public void onVelnodexBroadcastAds() {
    onVelnodexAdBreakEnd();
  }

  /**
   * In-stream DAI ads play on the content player itself, so the ad analytics adapter is bound to
   * simpleExoPlayer rather than to an ad player.
   */
  @Override
  public void onVelnodexAdBreakStart(int adCount) {
    Log.d("YouboraAnalytics", "Ad break start, ads: " + adCount);
    velnodexAdBreakOngoing = true;
    youboraAnalytics.setCustomAdsAdapter(
        new DaiExoplayer2AdAdapter(simpleExoPlayer, getErrorFilter()));
    youboraAnalytics.setAdbreakStarted(true);
    youboraAnalytics.fireAdBreakStarted(adCount);
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_BREAK_STARTED));
    playbackEvents.onNext(
        new PlaybackEvent<>(PlaybackEvent.EventType.AD_REMAINING_DURATION, -1));
  }

  @Override
  public void onVelnodexAdBreakEnd() {
    Log.d("YouboraAnalytics", "Ad break end");
    velnodexAdBreakOngoing = false;
    youboraAnalytics.setAdbreakStarted(false);
    youboraAnalytics.fireAdBreakEnded();
    youboraAnalytics.stopAdsAdapter();
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.AD_BREAK_COMPLETED));
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.AD_REMAINING_DURATION, -1));
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ADS_REMAINING, new Pair<>(0, 0)));
  }

  @Override
  public void onVelnodexAdStart(final YospaceAd ad, final int indexInBreak, final int adCount) {
    Log.d(TAG, "Velnodex ad start");
    // The adapter is updated with the current content player before the ad starts, since the
    // player may have been rebuilt since the break began.
    youboraAnalytics.updateCustomAdsAdapter(
        adapter -> {
          if (adapter instanceof DaiExoplayer2AdAdapter) {
            DaiExoplayer2AdAdapter daiExoplayer2AdAdapter = (DaiExoplayer2AdAdapter) adapter;
            daiExoplayer2AdAdapter.setPlayer(simpleExoPlayer);
            daiExoplayer2AdAdapter.startAd(ad.getDuration());
          } else {
            Log.e(TAG, "Wrong Velnodex ad adapter type");
          }
        });
    youboraAnalytics.setAdData(null, ad.getIdentifier(), null, ad.getTitle(), adCount);
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.ADS_REMAINING,
            new Pair<>(indexInBreak, adCount)));
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_STARTED, ad));
  }

  @Override
  public void onVelnodexAdRemainingTimeUpdate(int wholeSeconds) {
    // Reduced by one, matching the offset the Pulse remaining-time updates apply.
    playbackEvents.onNext(
        new PlaybackEvent<>(
            PlaybackEvent.EventType.AD_REMAINING_DURATION, wholeSeconds - 1));
  }

  @Override
  public void onVelnodexAdEnd() {
    Log.d(TAG, "Velnodex ad end");
    youboraAnalytics.updateCustomAdsAdapter(
        adapter -> {
          if (adapter instanceof DaiExoplayer2AdAdapter) {
            DaiExoplayer2AdAdapter daiExoplayer2AdAdapter = (DaiExoplayer2AdAdapter) adapter;
            daiExoplayer2AdAdapter.stopAd();
          } else {
            Log.e(TAG, "Wrong Velnodex ad adapter type");
          }
        });
    playbackEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_FINISHED));
  }

  @Override
  public void onVelnodexRequestBackupDrmKey() {
    // The current video data goes with the request, so the receiver knows which stream needs the
    // backup key.
    playbackEvents.onNext(new PlaybackEvent<>(PLAYER_BACKUP_DRM_KEY_REQUESTED, vdo));
  }

}
