package fi.welnevik.analytics;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.AdAdapter;

import fi.welnevik.R;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.PlayerUtilKt;
import fi.welnevik.playback.VideoDataObject;

import common.DeviceUtils;
import common.UserRepository;
import common.VideoUtils;

import java.util.HashMap;
import java.util.Map;

import o2.c_2;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Wraps one Youbora plugin. Options are set in the constructor; content and ad adapters are
 * attached later via setPlayer and setAdsPlayer. Most fire methods do nothing while the adapter
 * they need is missing.
 */
public class YouboraAnalytics {
    private static final String TAG = "YouboraAnalytics";

    private static final String ACCOUNT_CODE_DEV = "YOUBORA_ACCOUNT_CODE_DEV_PLACEHOLDER";
    private static final String ACCOUNT_CODE = "YOUBORA_ACCOUNT_CODE_PLACEHOLDER";

    private static final String PLATFORM_ANDROID = "Android";
    private static final String PLATFORM_ANDROID_TV = "AndroidTV";

    private static final String SERVICE_COUNTRY = "FI";
    private static final String SERVICE_AVOD = "streamly";
    private static final String SERVICE_SVOD = "Streamly Plus";

    private static final String CONTENT_FORM_LONG = "long";
    private static final String CONTENT_FORM_SHORT = "short";

    private static final String CONTENT_PLAYBACK_TYPE_CHANNEL = "channel";
    private static final String CONTENT_PLAYBACK_TYPE_LIVE = "live";
    private static final String CONTENT_PLAYBACK_TYPE_VOD = "vod";
    private static final String CONTENT_PLAYBACK_TYPE_OFFLINE = "offline";

    private static final String EVENT_PAUSE_AD_SHOWN = "PauseAdShown";
    private static final String EVENT_PAUSE_AD_CLICKED = "PauseAdClicked";
    private static final String EVENT_PAUSE_AD_CLOSED = "PauseAdHidden";

    private static final String PARAM_CAMPAIGN_IDENTIFIER = "adCampaign";
    private static final String PARAM_TITLE = "adTitle";
    private static final String PARAM_CLICK_THROUGH_URL = "url";

    @NonNull
    private final com.npaw.youbora.lib6.plugin.b_2 youboraPlugin;

    /**
     * Verbose Youbora logging is switched on only when device logging is enabled.
     */
    public YouboraAnalytics(final Activity activity) {
        if (DeviceUtils.isLoggingEnabled()) {
            YouboraLog.k(YouboraLog.Level.VERBOSE);
        }

        final com.npaw.youbora.lib6.plugin.a_2 pluginOptions = new com.npaw.youbora.lib6.plugin.a_2();
        // Debug builds pass the dev account code, all other builds the release one.
        if (DeviceUtils.isDebug()) {
            pluginOptions.D1(ACCOUNT_CODE_DEV);
        } else {
            pluginOptions.D1(ACCOUNT_CODE);
        }
        pluginOptions.J1(DeviceUtils.getAppVersion());
        // Joined with a space, giving "streamly Android" here and "streamly FI" on the next line.
        pluginOptions.M1(SERVICE_AVOD + " " + PLATFORM_ANDROID);
        pluginOptions.N1(SERVICE_AVOD + " " + SERVICE_COUNTRY);
        Log.d(TAG, "Custom dimensions: " + pluginOptions.G() + ", " + pluginOptions.T());
        pluginOptions.I1(DeviceUtils.getDeviceId(false));
        pluginOptions.K1(true);
        // Each non-null user replaces the user id in pluginOptions, also after construction. A
        // null user keeps the last id.
        UserRepository.observeUser()
                .filter(user -> user != null)
                .subscribe(user -> {
                    pluginOptions.Z1(String.valueOf(user.getUserId()));
                }, throwable -> {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                });

        this.youboraPlugin = new com.npaw.youbora.lib6.plugin.b_2(pluginOptions, activity.getApplicationContext());
        this.youboraPlugin.A4(activity);
    }

    /**
     * Without a content adapter the event is dropped silently. A null params map uses the overload
     * without parameters.
     */
    private void fireEvent(String eventName, @Nullable Map<String, String> params) {
        c_2 eventSink = youboraPlugin.g1();

        if (eventSink == null) {
            return;
        }

        if (params == null) {
            eventSink.fireEvent(eventName);
        } else {
            eventSink.fireEvent(eventName, params);
        }

        Log.d(TAG, "Fired event: " + eventName + ", params: " + params);
    }

    private static Boolean hvodFilter(User user) {
        return user != null
                && VideoUtils.isHvodAvailable(user);
    }

    private static void setHvodType(com.npaw.youbora.lib6.plugin.a_2 options, User user) {
        String at = "hvod";
        options.R1(at);
    }

    private static void logError(Throwable error) {
        Log.e(TAG, Log.getStackTraceString(error));
    }

    public void fireAdBreakEnded() {
        Log.d(TAG, "fireAdBreakEnded");
        // Ad break and click events are sent only when the ad adapter has the type setAdsPlayer
        // builds; otherwise nothing happens.
        if (youboraPlugin.i1() instanceof com.npaw.youbora.lib6.exoplayer2.b_2) {
            youboraPlugin.i1().fireAdBreakStop();
        }
    }

    public void fireAdBreakStarted(int position) {
        Log.d(TAG, "fireAdBreakStarted");
        if (youboraPlugin.i1() instanceof com.npaw.youbora.lib6.exoplayer2.b_2) {
            // The position is passed in before the break start is fired.
            youboraPlugin.M2().X1(position);
            youboraPlugin.i1().fireAdBreakStart();
        }
    }

    public void fireAdClicked() {
        Log.d(TAG, "fireAdClicked");
        if (youboraPlugin.i1() instanceof com.npaw.youbora.lib6.exoplayer2.b_2) {
            youboraPlugin.i1().fireClick();
        }
    }

    public void fireAdError(String message, @Nullable Throwable ex) {
        Log.d(TAG, "fireAdError");
        if (youboraPlugin.i1() == null) {
            return;
        }

        Exception exception = null;
        // Only an Exception is forwarded; an Error or a null throwable is reported with the
        // message alone.
        if (ex instanceof Exception) {
            exception = (Exception)ex;
        }
        youboraPlugin.i1().fireError(null, message, null, exception);
    }

    public void fireError(String errorMessage, @Nullable Exception ex) {
        // Content errors are dropped while no content adapter is attached.
        if (youboraPlugin.g1() == null) {
            return;
        }
        youboraPlugin.g1().fireError(null, errorMessage, null, ex);
    }

    public void fireInit() {
        Log.d(TAG, "fireInit");
        youboraPlugin.w0();
    }

    public void firePauseAdClicked(String url) {
        Map<String, String> params = new HashMap<>(2);
        params.put(PARAM_CLICK_THROUGH_URL, url);
        fireEvent(EVENT_PAUSE_AD_CLICKED, params);
    }

    public void firePauseAdClosed() {
        fireEvent(EVENT_PAUSE_AD_CLOSED, null);
    }

    public void firePauseAdShown(String campaignIdentifier, String title) {
        Map<String, String> params = new HashMap<>(2);
        params.put(PARAM_CAMPAIGN_IDENTIFIER, campaignIdentifier);
        params.put(PARAM_TITLE, title);
        fireEvent(EVENT_PAUSE_AD_SHOWN, params);
    }

    public boolean hasAdAdapter() {
        return this.youboraPlugin.i1() != null;
    }

    public boolean hasAdapter() {
        return this.youboraPlugin.g1() != null;
    }

    public void setAdData(@Nullable String id,
                          @Nullable String title,
                          @Nullable String resource,
                          @Nullable String adProviderName,
                          @Nullable Integer position) {
        Log.d(TAG, "setAdData");
        if (youboraPlugin.i1() instanceof com.npaw.youbora.lib6.exoplayer2.b_2) {
            youboraPlugin.M2().E1(id);
            youboraPlugin.M2().F1(title);
            youboraPlugin.M2().G1(resource);
            youboraPlugin.M2().H1(adProviderName);
            youboraPlugin.M2().X1(position);
        }
    }

    public void setAdbreakStarted(boolean started) {
        Log.d(TAG, "setAdbreakStarted");
        // Has an effect only when setPlayer was called with singleInstance true.
        if (youboraPlugin.g1() instanceof SingleInstanceExoplayer2Adapter) {
            ((SingleInstanceExoplayer2Adapter)youboraPlugin.g1()).setAdBreakStarted(started);
        }
    }

    public void setAdsPlayer(SimpleExoPlayer player,
                             BandwidthMeter bandwidthMeter,
                             @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
        // The first call builds a filtering ad adapter. Later calls only swap the player and
        // ignore the new bandwidth meter and error filter.
        if (this.youboraPlugin.i1() == null) {
            com.npaw.youbora.lib6.exoplayer2.b_2 adapter = new FilteringExoplayer2AdAdapter(player, errorFilter);
            adapter.setBandwidthMeter(bandwidthMeter);
            this.youboraPlugin.C4(adapter);
        } else if (this.youboraPlugin.i1() instanceof com.npaw.youbora.lib6.exoplayer2.b_2) {
            ((com.npaw.youbora.lib6.exoplayer2.b_2) this.youboraPlugin.i1()).setPlayer(player);
        }
    }

    public void setContentIsLive(boolean isLive) {
        this.youboraPlugin.M2().Q1(isLive);
    }

    public void setContentResource(String source) {
        Log.d(TAG, "setContentResource");
        this.youboraPlugin.M2().T1(source);
    }

    public void setCustomAdsAdapter(com.npaw.youbora.lib6.exoplayer2.b_2 adapter) {
        this.youboraPlugin.C4(adapter);
    }

    public void setPlayer(SimpleExoPlayer player,
                          BandwidthMeter bandwidthMeter,
                          boolean singleInstance,
                          @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {

        // The first call builds the content adapter, single-instance or filtering. Later calls
        // attach the new player and fire start, ignoring bandwidthMeter, singleInstance and
        // errorFilter.
        if (this.youboraPlugin.g1() == null) {
            com.npaw.youbora.lib6.exoplayer2.c_2 adapter;
            if (singleInstance) {
                adapter = new SingleInstanceExoplayer2Adapter(player, errorFilter);
            } else {
                adapter = new FilteringExoplayer2Adapter(player, errorFilter);
            }

            adapter.setBandwidthMeter(bandwidthMeter);
            this.youboraPlugin.B4(adapter);
        } else if (this.youboraPlugin.g1() instanceof com.npaw.youbora.lib6.exoplayer2.c_2) {
            o2.a_2 adapter = (com.npaw.youbora.lib6.exoplayer2.c_2) this.youboraPlugin.g1();
            adapter.setPlayer(player);
            adapter.fireStart();
        }
    }

    /**
     * A null object or one without a video changes nothing, so the previous video's values stay.
     */
    public void setVideoData(@Nullable VideoDataObject videoDataObject) {
        Video video = videoDataObject == null ? null : videoDataObject.getVideo();
        if (video != null) {
            com.npaw.youbora.lib6.plugin.a_2 options = youboraPlugin.M2();

            options.P1(Long.toString(video.getId()));
            String title = video.getTitle();
            // For example, id 123 and title "News" give "123 - News".
            options.V1(video.getId() + " - " + title);
            options.Y1(title);
            // Channel wins over live; everything else is vod.
            String playbackType = video.isChannel()
                    ? CONTENT_PLAYBACK_TYPE_CHANNEL
                    : (video.isStreamingLive()
                        ? CONTENT_PLAYBACK_TYPE_LIVE
                        : CONTENT_PLAYBACK_TYPE_VOD);
            Log.d(TAG, "Content playback type: " + playbackType);
            options.S1(playbackType);

            String showName = null;
            String subtitle = null;
            String season = null;

            // Channels report their title as show name, and episodes, trailers and clips get a
            // season subtitle. Other videos send null for all three, clearing any earlier values.
            if (video.isChannel()) {
                showName = title;
            } else if (video.isEpisode() || video.isTrailer() || video.isClip()) {
                subtitle = video.getSeasonedSubtitle(youboraPlugin.C0(), R.string.subtitle_with_season_number_youbora);

                int seasonNum = video.getSeason();
                // Season 0 or below is sent as null, never as "0".
                if (seasonNum > 0) {
                    season = Integer.toString(seasonNum);
                }
            }

            options.L1(showName);
            options.O1(subtitle);
            options.U1(season);
            options.W1(PlayerUtilKt.isLongFormVideo(video) ? CONTENT_FORM_LONG : CONTENT_FORM_SHORT);

            // Reset to null for every video.
            options.R1(null);
        }
    }

    public void stop() {
        this.youboraPlugin.L3();
        this.youboraPlugin.N3();
    }

    public void stopAdsAdapter() {
        Log.d(TAG, "stopAdsAdapter");
        this.youboraPlugin.N3();
    }

    public void updateCustomAdsAdapter(Action1<AdAdapter<?>> updateFunction) {
        AdAdapter<?> adapter = this.youboraPlugin.i1();
        if (adapter != null) {
            updateFunction.call(adapter);
        }
    }

    /**
     * An error reaches Youbora only when no filter is set or the filter returns true.
     */
    public static class FilteringExoplayer2AdAdapter extends com.npaw.youbora.lib6.exoplayer2.b_2 {
        @Nullable
        private final Func1<ExoPlaybackException, Boolean> errorFilter;

        public FilteringExoplayer2AdAdapter(@NonNull Player player,
                                            @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
            super(player);
            this.errorFilter = errorFilter;
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            if (errorFilter == null || errorFilter.call(error)) {
                super.onPlayerError(error);
            }
        }
    }

    /**
     * Same rule as the ad adapter: errors pass only without a filter or when it returns true.
     */
    public static class FilteringExoplayer2Adapter extends com.npaw.youbora.lib6.exoplayer2.c_2 {
        @Nullable
        private final Func1<ExoPlaybackException, Boolean> errorFilter;

        public FilteringExoplayer2Adapter(@NonNull Player player,
                                          @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
            super(player);
            this.errorFilter = errorFilter;
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            if (errorFilter == null || errorFilter.call(error)) {
                super.onPlayerError(error);
            }
        }
    }

    /**
     * A version of {@link FilteringExoplayer2Adapter} that reports the player as playing an ad and
     * ignores idle state changes while an ad break is started.
     */
    public static class SingleInstanceExoplayer2Adapter extends FilteringExoplayer2Adapter {
        private boolean isAdBreakStarted;

        public SingleInstanceExoplayer2Adapter(ExoPlayer player,
                                               @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
            super(player, errorFilter);
        }

        /**
         * Reports an ad as playing exactly while setAdBreakStarted(true) is in effect, whatever
         * the player state.
         */
        @Override
        public Boolean isExoPlayerPlayingAd() {
            return isAdBreakStarted;
        }

        public void setAdBreakStarted(boolean adBreakStarted) {
            isAdBreakStarted = adBreakStarted;
        }

        @Override
        protected void stateChangedIdle() {
            if (!isAdBreakStarted) {
                super.stateChangedIdle();
            }
        }
    }
}
