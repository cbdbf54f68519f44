/*
 * Reports ExoPlayer content and ad playback to the Youbora library through one Plugin. The
 * constructor fills Options with the account code, app version, custom dimensions and device id,
 * and subscribes to user updates that keep the user id current. Callers then attach a content
 * adapter with setPlayer and an ads adapter with setAdsPlayer or setCustomAdsAdapter. The fire and
 * ad-data methods forward to those adapters and return without effect when the matching adapter is
 * missing. The other set methods write content metadata into the plugin's Options. stop ends the
 * user subscription and removes both adapters; setPlayer subscribes again. The nested adapters let
 * a caller-supplied filter decide which player errors are reported.
 */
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
import com.npaw.youbora.lib6.adapter.PlayerAdapter;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2AdAdapter;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;

import fi.welnevik.R;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.PlayerUtilKt;
import fi.welnevik.playback.VideoDataObject;

import account.UserUtils;

import common.DeviceUtils;
import common.UserRepository;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class YouboraAnalytics {
    private static final String TAG = "YouboraAnalytics";

    /**
     * The constructor uses this code in debug builds and the next one in all other builds.
     */
    private static final String ACCOUNT_CODE_DEV = "YOUBORA_ACCOUNT_CODE_DEV_PLACEHOLDER";
    private static final String ACCOUNT_CODE = "YOUBORA_ACCOUNT_CODE_PLACEHOLDER";

    private static final String PLATFORM_ANDROID = "Android";
    private static final String PLATFORM_ANDROID_TV = "AndroidTV";

    /**
     * Joined to the service name with a space to form the custom dimensions set in the
     * constructor.
     */
    private static final String SERVICE_COUNTRY = "FI";
    private static final String SERVICE_AVOD = "streamly";
    private static final String SERVICE_SVOD = "Streamly Plus";

    private static final String CONTENT_FORM_LONG = "long";
    private static final String CONTENT_FORM_SHORT = "short";

    /**
     * Values written by setVideoData as the content playback type.
     */
    private static final String CONTENT_PLAYBACK_TYPE_CHANNEL = "channel";
    private static final String CONTENT_PLAYBACK_TYPE_LIVE = "live";
    private static final String CONTENT_PLAYBACK_TYPE_VOD = "vod";
    private static final String CONTENT_PLAYBACK_TYPE_OFFLINE = "offline";

    /**
     * Custom event names sent through fireEvent by the pause-ad methods, with the parameter keys
     * below.
     */
    private static final String EVENT_PAUSE_AD_SHOWN = "PauseAdShown";
    private static final String EVENT_PAUSE_AD_CLICKED = "PauseAdClicked";
    private static final String EVENT_PAUSE_AD_CLOSED = "PauseAdHidden";

    private static final String PARAM_CAMPAIGN_IDENTIFIER = "adCampaign";
    private static final String PARAM_TITLE = "adTitle";
    private static final String PARAM_CLICK_THROUGH_URL = "url";

    /**
     * Owns the Options and both adapters; every public method works through it.
     */
    @NonNull
    private final Plugin youboraPlugin;

    @Nullable
    private Subscription userSubscription;

    public YouboraAnalytics(final Activity activity) {
        // Youbora logs verbosely only when app logging is on.
        if (DeviceUtils.isLoggingEnabled()) {
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
        }

        final Options pluginOptions = new Options();
        if (DeviceUtils.isDebugBuild()) {
            pluginOptions.setAccountCode(ACCOUNT_CODE_DEV);
        } else {
            pluginOptions.setAccountCode(ACCOUNT_CODE);
        }
        pluginOptions.setAppReleaseVersion(DeviceUtils.getAppVersion());
        pluginOptions.setContentCustomDimension1(SERVICE_AVOD + " " + PLATFORM_ANDROID);
        pluginOptions.setContentCustomDimension2(SERVICE_AVOD + " " + SERVICE_COUNTRY);
        Log.d(TAG, "Custom dimensions: " + pluginOptions.getContentCustomDimension1() + ", " + pluginOptions.getContentCustomDimension2());
        pluginOptions.setDeviceId(DeviceUtils.getDeviceId());
        pluginOptions.K1(true);
        // Each non-null user replaces the user id in pluginOptions, also after construction,
        // until stop; setPlayer subscribes again. A null user keeps the last id.
        subscribeUser(pluginOptions);

        // The plugin is built after subscribeUser, so a user emitted synchronously on subscription
        // has already set the user id in these options.
        this.youboraPlugin = new Plugin(pluginOptions, activity.getApplicationContext());
        this.youboraPlugin.setActivity(activity);
    }

    /**
     * Overwrites userSubscription without unsubscribing the previous one, so it is only called
     * when none is active. An error logs and ends the stream, and setPlayer then subscribes again.
     * Example: a user with id 42 sets the user id to "42".
     */
    private void subscribeUser(final Options options) {
        userSubscription = UserRepository.observeUser()
                .filter(user -> user != null)
                .subscribe(user -> {
                    options.setUserId(String.valueOf(user.getUserId()));
                }, throwable -> {
                    Log.e(TAG, Log.getStackTraceString(throwable));
                });
    }

    /**
     * Custom events go to the content adapter, not the ads adapter; with no content adapter the
     * event is dropped without logging. Null params selects the overload without parameters.
     */
    private void fireEvent(String eventName, @Nullable Map<String, String> params) {
        PlayerAdapter<?> eventSink = youboraPlugin.getAdapter();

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
                && UserUtils.hasHvod(user);
    }

    private static void setHvodType(Options options, User user) {
        String at = "hvod";
        options.setContentAccessType(at);
    }

    private static void logError(Throwable error) {
        Log.e(TAG, Log.getStackTraceString(error));
    }

    public void fireAdBreakEnded() {
        Log.d(TAG, "fireAdBreakEnded");
        // Ad break and click events are sent only when the ads adapter is an Exoplayer2AdAdapter,
        // which includes FilteringExoplayer2AdAdapter and any such adapter passed to
        // setCustomAdsAdapter.
        if (youboraPlugin.getAdsAdapter() instanceof Exoplayer2AdAdapter) {
            youboraPlugin.getAdsAdapter().fireAdBreakStop();
        }
    }

    public void fireAdBreakStarted(int position) {
        Log.d(TAG, "fireAdBreakStarted");
        if (youboraPlugin.getAdsAdapter() instanceof Exoplayer2AdAdapter) {
            // The ad position is written into the options before the break start is fired.
            youboraPlugin.getOptions().setAdPosition(position);
            youboraPlugin.getAdsAdapter().fireAdBreakStart();
        }
    }

    public void fireAdClicked() {
        Log.d(TAG, "fireAdClicked");
        if (youboraPlugin.getAdsAdapter() instanceof Exoplayer2AdAdapter) {
            youboraPlugin.getAdsAdapter().fireClick();
        }
    }

    public void fireAdError(String message, @Nullable Throwable ex) {
        Log.d(TAG, "fireAdError");
        // Unlike the other ad methods, any ads adapter type receives errors here.
        if (youboraPlugin.getAdsAdapter() == null) {
            return;
        }

        Exception exception = null;
        // Only an Exception is passed on; another Throwable, such as an Error, is sent as null,
        // and the message is still reported.
        if (ex instanceof Exception) {
            exception = (Exception)ex;
        }
        youboraPlugin.getAdsAdapter().fireError(null, message, null, exception);
    }

    public void fireError(String errorMessage, @Nullable Exception ex) {
        // Without a content adapter the error is dropped.
        if (youboraPlugin.getAdapter() == null) {
            return;
        }
        youboraPlugin.getAdapter().fireError(null, errorMessage, null, ex);
    }

    public void fireInit() {
        Log.d(TAG, "fireInit");
        youboraPlugin.fireInit();
    }

    public void firePauseAdClicked(String url) {
        // Sends one parameter: the URL under the "url" key.
        Map<String, String> params = new HashMap<>(2);
        params.put(PARAM_CLICK_THROUGH_URL, url);
        fireEvent(EVENT_PAUSE_AD_CLICKED, params);
    }

    public void firePauseAdClosed() {
        fireEvent(EVENT_PAUSE_AD_CLOSED, null);
    }

    public void firePauseAdShown(String campaignIdentifier, String title) {
        // Example: campaign "c1" and title "Spring" send {adCampaign=c1, adTitle=Spring} with the
        // PauseAdShown event.
        Map<String, String> params = new HashMap<>(2);
        params.put(PARAM_CAMPAIGN_IDENTIFIER, campaignIdentifier);
        params.put(PARAM_TITLE, title);
        fireEvent(EVENT_PAUSE_AD_SHOWN, params);
    }

    public boolean hasAdAdapter() {
        return this.youboraPlugin.getAdsAdapter() != null;
    }

    public boolean hasAdapter() {
        return this.youboraPlugin.getAdapter() != null;
    }

    public void setAdData(@Nullable String id,
                          @Nullable String title,
                          @Nullable String resource,
                          @Nullable String adProviderName,
                          @Nullable Integer position) {
        Log.d(TAG, "setAdData");
        // All five values are written, nulls included, so a null argument replaces any earlier
        // value; nothing is written unless the ads adapter is an Exoplayer2AdAdapter.
        if (youboraPlugin.getAdsAdapter() instanceof Exoplayer2AdAdapter) {
            youboraPlugin.getOptions().setAdCampaign(id);
            youboraPlugin.getOptions().setAdTitle(title);
            youboraPlugin.getOptions().setAdResource(resource);
            youboraPlugin.getOptions().setAdProvider(adProviderName);
            youboraPlugin.getOptions().setAdPosition(position);
        }
    }

    public void setAdbreakStarted(boolean started) {
        Log.d(TAG, "setAdbreakStarted");
        // Only the single-instance adapter, which setPlayer creates when singleInstance is true,
        // keeps this flag; with other adapters the call does nothing.
        if (youboraPlugin.getAdapter() instanceof SingleInstanceExoplayer2Adapter) {
            ((SingleInstanceExoplayer2Adapter)youboraPlugin.getAdapter()).setAdBreakStarted(started);
        }
    }

    public void setAdsPlayer(SimpleExoPlayer player,
                             BandwidthMeter bandwidthMeter,
                             @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
        // The first call builds a filtering ads adapter with this meter and filter. Later calls
        // only swap the player, so their bandwidthMeter and errorFilter are ignored. A custom ads
        // adapter that is not an Exoplayer2AdAdapter is left untouched.
        if (this.youboraPlugin.getAdsAdapter() == null) {
            Exoplayer2AdAdapter adapter = new FilteringExoplayer2AdAdapter(player, errorFilter);
            adapter.setBandwidthMeter(bandwidthMeter);
            this.youboraPlugin.setAdsAdapter(adapter);
        } else if (this.youboraPlugin.getAdsAdapter() instanceof Exoplayer2AdAdapter) {
            ((Exoplayer2AdAdapter) this.youboraPlugin.getAdsAdapter()).setPlayer(player);
        }
    }

    public void setContentIsLive(boolean isLive) {
        this.youboraPlugin.getOptions().setContentIsLive(isLive);
    }

    public void setContentResource(String source) {
        Log.d(TAG, "setContentResource");
        this.youboraPlugin.getOptions().setContentResource(source);
    }

    public void setCustomAdsAdapter(Exoplayer2AdAdapter adapter) {
        // Replaces any current ads adapter; afterwards setAdsPlayer only changes its player if it
        // is an Exoplayer2AdAdapter.
        this.youboraPlugin.setAdsAdapter(adapter);
    }

    public void setPlayer(SimpleExoPlayer player,
                          BandwidthMeter bandwidthMeter,
                          boolean singleInstance,
                          @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {

        // Subscribes again after stop, or after the user stream ended with an error.
        if (userSubscription == null || userSubscription.isUnsubscribed()) {
            subscribeUser(this.youboraPlugin.getOptions());
        }
        // singleInstance, errorFilter and bandwidthMeter apply only when the adapter is created.
        // Later calls keep the existing adapter, give it the new player and fire start on it.
        if (this.youboraPlugin.getAdapter() == null) {
            Exoplayer2Adapter adapter;
            if (singleInstance) {
                adapter = new SingleInstanceExoplayer2Adapter(player, errorFilter);
            } else {
                adapter = new FilteringExoplayer2Adapter(player, errorFilter);
            }

            adapter.setBandwidthMeter(bandwidthMeter);
            this.youboraPlugin.setAdapter(adapter);
        } else if (this.youboraPlugin.getAdapter() instanceof Exoplayer2Adapter) {
            PlayerAdapter<Player> adapter = (Exoplayer2Adapter) this.youboraPlugin.getAdapter();
            adapter.setPlayer(player);
            adapter.fireStart();
        }
    }

    public void setVideoData(@Nullable VideoDataObject videoDataObject) {
        // A null data object or a null video leaves every option unchanged.
        Video video = videoDataObject == null ? null : videoDataObject.getVideo();
        if (video != null) {
            Options options = youboraPlugin.getOptions();

            options.setContentId(Long.toString(video.getId()));
            String title = video.getTitle();
            // Example: video 123 titled "Foo" gives the content title "123 - Foo" and the name
            // "Foo".
            options.setContentTitle(video.getId() + " - " + title);
            options.setContentName(title);
            // Channel is checked first, so a channel that also streams live is reported as
            // "channel".
            String playbackType = video.isChannel()
                    ? CONTENT_PLAYBACK_TYPE_CHANNEL
                    : (video.isStreamingLive()
                        ? CONTENT_PLAYBACK_TYPE_LIVE
                        : CONTENT_PLAYBACK_TYPE_VOD);
            Log.d(TAG, "Content playback type: " + playbackType);
            options.setContentPlaybackType(playbackType);

            // These stay null unless set below, and they are written anyway, which clears the
            // previous video's values. A film that is none of channel, episode, trailer or clip
            // gets null program, episode title and season.
            String showName = null;
            String subtitle = null;
            String season = null;

            if (video.isChannel()) {
                showName = title;
            } else if (video.isEpisode() || video.isTrailer() || video.isClip()) {
                subtitle = video.getSeasonedSubtitle(youboraPlugin.getContext(), R.string.subtitle_with_season_number_youbora);

                int seasonNum = video.getSeason();
                // Seasons of 0 or less give a null season; season 3 gives "3".
                if (seasonNum > 0) {
                    season = Integer.toString(seasonNum);
                }
            }

            options.setProgram(showName);
            options.setContentEpisodeTitle(subtitle);
            options.setContentSeason(season);
            options.setContentForm(PlayerUtilKt.isLongFormVideo(video) ? CONTENT_FORM_LONG : CONTENT_FORM_SHORT);

            // The access type is reset to null for every video.
            options.setContentAccessType(null);
        }
    }

    /**
     * The plugin and its options are kept, so the same instance can be reused: setPlayer
     * subscribes to users again and attaches a player.
     */
    public void stop() {
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
        this.youboraPlugin.removeAdapter();
        this.youboraPlugin.removeAdsAdapter();
    }

    /**
     * Removes only the ads adapter; the content adapter and the user subscription stay in place.
     */
    public void stopAdsAdapter() {
        Log.d(TAG, "stopAdsAdapter");
        this.youboraPlugin.removeAdsAdapter();
    }

    /**
     * The callback is skipped when there is no ads adapter; otherwise it receives the adapter
     * whatever its type.
     */
    public void updateCustomAdsAdapter(Action1<AdAdapter<?>> updateFunction) {
        AdAdapter<?> adapter = this.youboraPlugin.getAdsAdapter();
        if (adapter != null) {
            updateFunction.call(adapter);
        }
    }

    /**
     * Ads adapter that reports a player error only when the filter returns true or no filter is
     * set.
     */
    public static class FilteringExoplayer2AdAdapter extends Exoplayer2AdAdapter {
        @Nullable
        private final Func1<ExoPlaybackException, Boolean> errorFilter;

        public FilteringExoplayer2AdAdapter(@NonNull Player player,
                                            @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
            super(player);
            this.errorFilter = errorFilter;
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            // Example: a filter that returns false for a given error keeps it from Youbora; with a
            // null filter every error is passed to the base class.
            if (errorFilter == null || errorFilter.call(error)) {
                super.onPlayerError(error);
            }
        }
    }

    /**
     * Content adapter that uses the same error rule as the ads adapter above.
     */
    public static class FilteringExoplayer2Adapter extends Exoplayer2Adapter {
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
        /**
         * False until setAdBreakStarted changes it, so until then the adapter never reports an ad
         * as playing.
         */
        private boolean isAdBreakStarted;

        public SingleInstanceExoplayer2Adapter(ExoPlayer player,
                                               @Nullable Func1<ExoPlaybackException, Boolean> errorFilter) {
            super(player, errorFilter);
        }

        @Override
        public Boolean isExoPlayerPlayingAd() {
            // The answer comes from the flag, not from the player's own ad state: true from
            // setAdBreakStarted(true) until setAdBreakStarted(false).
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
