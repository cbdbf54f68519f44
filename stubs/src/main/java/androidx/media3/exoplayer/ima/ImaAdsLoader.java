// Stand-in for media3-exoplayer-ima (not served by any registry here): only the members this app calls, over the IMA SDK's event interfaces.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.CompanionAd;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.UniversalAdId;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An AdsLoader for VAST ad tags, as the IMA extension's: it fetches the ad tag, gives the player one preroll ad group
 * with the VAST's first linear ad, and reports the IMA ad events (LOADED, CONTENT_PAUSE_REQUESTED, STARTED when the
 * player plays the ad; COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED when it leaves it) to the event listener.
 * An ad tag that can't be fetched or read goes to the error listener and leaves no ad groups, so the content plays.
 */
@UnstableApi
public final class ImaAdsLoader implements AdsLoader {
    private final Builder settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private Player player;
    @Nullable
    private EventListener eventListener;
    @Nullable
    private Object adsId;
    @Nullable
    private AdPlaybackState adPlaybackState;
    @Nullable
    private StandInAd ad;
    private boolean playingAd;
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            updateAdPlayback();
        }
    };

    private ImaAdsLoader(Builder settings) {
        this.settings = settings;
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        if (player != null) player.removeListener(playerListener);
        player = null;
        eventListener = null;
        adPlaybackState = null;
    }

    /**
     * The content types are ignored here, while the media3 IMA extension passes them to the IMA
     * SDK as the MIME types the ad media may have.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider,
                      EventListener eventListener) {
        this.eventListener = eventListener;
        if (player != null) player.addListener(playerListener);
        // The same ads again (a re-prepared item) keep their state: a played ad stays played.
        if (adPlaybackState != null && adsId.equals(this.adsId)) {
            eventListener.onAdPlaybackState(adPlaybackState);
            return;
        }
        this.adsId = adsId;
        adPlaybackState = null;
        ad = null;
        Uri adTag = adTagDataSpec.uri;
        new Thread(() -> {
            try {
                URLConnection connection = new URL(adTag.toString()).openConnection();
                connection.setConnectTimeout(settings.vastLoadTimeoutMs);
                connection.setReadTimeout(settings.vastLoadTimeoutMs);
                Document vast;
                try (InputStream in = connection.getInputStream()) {
                    vast = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                }
                StandInAd loaded = StandInAd.from(vast);
                handler.post(() -> adsLoaded(adsId, loaded));
            } catch (Exception e) {
                handler.post(() -> adsFailed(adsId, e));
            }
        }, "ima-ad-request").start();
    }

    private void adsLoaded(Object adsId, StandInAd loaded) {
        if (eventListener == null || !adsId.equals(this.adsId)) return;
        ad = loaded;
        AdPlaybackState state = new AdPlaybackState(adsId, 0L)
                .withAdCount(0, 1)
                .withAvailableAdMediaItem(0, 0, MediaItem.fromUri(loaded.mediaUri))
                .withAdDurationsUs(new long[][] {{(long) (loaded.durationS * C.MICROS_PER_SECOND)}});
        // A start past the preroll skips it unless the ad is to play before the start position.
        if (!settings.playAdBeforeStartPosition && player != null && player.getContentPosition() > 0L) {
            state = state.withSkippedAdGroup(0);
        }
        setAdPlaybackState(state);
        sendAdEvent(AdEvent.AdEventType.LOADED);
    }

    private void adsFailed(Object adsId, Exception e) {
        if (eventListener == null || !adsId.equals(this.adsId)) return;
        AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, String.valueOf(e.getMessage()));
        if (settings.adErrorListener != null) {
            settings.adErrorListener.onAdError(new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return error;
                }

                @Override
                public Object getUserRequestContext() {
                    return null;
                }
            });
        }
        // A failed ad request does not reach the event listener's onAdLoadError here, while the
        // IMA extension reports it there as an AdLoadException as well.
        setAdPlaybackState(new AdPlaybackState(adsId));
    }

    /** Follows the player into and out of the ad, reporting the ad's start and end. */
    private void updateAdPlayback() {
        if (player == null || ad == null || adPlaybackState == null) return;
        boolean inAd = player.isPlayingAd() && player.getCurrentAdGroupIndex() == 0;
        if (inAd && !playingAd && player.isPlaying()) {
            playingAd = true;
            sendAdEvent(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            sendAdEvent(AdEvent.AdEventType.STARTED);
        } else if (!inAd && playingAd) {
            playingAd = false;
            setAdPlaybackState(adPlaybackState.withPlayedAd(0, 0));
            sendAdEvent(AdEvent.AdEventType.COMPLETED);
            sendAdEvent(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            sendAdEvent(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    }

    private void setAdPlaybackState(AdPlaybackState state) {
        adPlaybackState = state;
        if (eventListener != null) eventListener.onAdPlaybackState(state);
    }

    /**
     * Only the events named in the class comment are sent. The IMA SDK also reports progress
     * events such as FIRST_QUARTILE, MIDPOINT and THIRD_QUARTILE, and this stub sends none of
     * them.
     */
    private void sendAdEvent(AdEvent.AdEventType type) {
        if (settings.adEventListener == null) return;
        Ad eventAd = type == AdEvent.AdEventType.ALL_ADS_COMPLETED ? null : ad;
        settings.adEventListener.onAdEvent(new AdEvent() {
            @Override
            public Ad getAd() {
                return eventAd;
            }

            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public Map<String, String> getAdData() {
                return Collections.emptyMap();
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        if (player != null) player.removeListener(playerListener);
        this.eventListener = null;
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
        // An ad whose media fails is left out, and the content goes on.
        if (adPlaybackState != null) setAdPlaybackState(adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup));
    }

    /** The VAST's first linear ad, as the IMA SDK's Ad of a one-ad preroll pod. */
    private static final class StandInAd implements Ad, AdPodInfo {
        final String id;
        final String title;
        final double durationS;
        final Uri mediaUri;

        private StandInAd(String id, String title, double durationS, Uri mediaUri) {
            this.id = id;
            this.title = title;
            this.durationS = durationS;
            this.mediaUri = mediaUri;
        }

        static StandInAd from(Document vast) throws IOException {
            Element ad = (Element) vast.getElementsByTagName("Ad").item(0);
            Element media = ad == null ? null : (Element) ad.getElementsByTagName("MediaFile").item(0);
            if (media == null) throw new IOException("VAST has no linear ad");
            String[] hms = ad.getElementsByTagName("Duration").item(0).getTextContent().trim().split(":");
            double duration = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
            return new StandInAd(ad.getAttribute("id"), ad.getElementsByTagName("AdTitle").item(0).getTextContent(), duration,
                    Uri.parse(media.getTextContent().trim()));
        }

        @Override public double getDuration() { return durationS; }
        @Override public double getSkipTimeOffset() { return -1; }
        @Override public int getHeight() { return 0; }
        @Override public int getVastMediaBitrate() { return 0; }
        @Override public int getVastMediaHeight() { return 0; }
        @Override public int getVastMediaWidth() { return 0; }
        @Override public int getWidth() { return 0; }
        @Override public AdPodInfo getAdPodInfo() { return this; }
        @Override public String getAdId() { return id; }
        @Override public String getAdSystem() { return null; }
        @Override public String getAdvertiserName() { return null; }
        @Override public String getContentType() { return null; }
        @Override public String getCreativeAdId() { return null; }
        @Override public String getCreativeId() { return null; }
        @Override public String getDealId() { return null; }
        @Override public String getDescription() { return null; }
        @Override public String getSurveyUrl() { return null; }
        @Override public String getTitle() { return title; }
        @Override public String getTraffickingParameters() { return null; }
        @Override public String getUniversalAdIdRegistry() { return null; }
        @Override public String getUniversalAdIdValue() { return null; }
        @Override public List<CompanionAd> getCompanionAds() { return Collections.emptyList(); }
        @Override public Set<UiElement> getUiElements() { return Collections.emptySet(); }
        @Override public boolean isLinear() { return true; }
        @Override public boolean isSkippable() { return false; }
        @Override public boolean isUiDisabled() { return false; }
        @Override public UniversalAdId[] getUniversalAdIds() { return new UniversalAdId[0]; }
        @Override public String[] getAdWrapperCreativeIds() { return new String[0]; }
        @Override public String[] getAdWrapperIds() { return new String[0]; }
        @Override public String[] getAdWrapperSystems() { return new String[0]; }
        @Override public double getMaxDuration() { return durationS; }
        @Override public double getTimeOffset() { return 0; }
        @Override public int getAdPosition() { return 1; }
        @Override public int getPodIndex() { return 0; }
        @Override public int getTotalAds() { return 1; }
        @Override public boolean isBumper() { return false; }
    }

    public static final class Builder {
        private final Context context;
        /**
         * The IMA SDK settings are kept but not read by this loader. The IMA extension creates the
         * IMA SDK with them.
         */
        @Nullable
        ImaSdkSettings imaSdkSettings;
        @Nullable
        AdErrorEvent.AdErrorListener adErrorListener;
        @Nullable
        AdEvent.AdEventListener adEventListener;
        /**
         * This flag is stored but not read by this loader. In the IMA extension it sets continuous
         * playback on the IMA ads request.
         */
        boolean enableContinuousPlayback;
        boolean playAdBeforeStartPosition = true;
        // 0 waits without a limit.
        int vastLoadTimeoutMs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setEnableContinuousPlayback(boolean enableContinuousPlayback) {
            this.enableContinuousPlayback = enableContinuousPlayback;
            return this;
        }

        public Builder setPlayAdBeforeStartPosition(boolean playAdBeforeStartPosition) {
            this.playAdBeforeStartPosition = playAdBeforeStartPosition;
            return this;
        }

        /**
         * Any value is kept, 0 and negative ones too, unlike the IMA extension, which rejects
         * values below 1. Here 0 means no timeout, and a negative value makes URLConnection throw,
         * so the request goes to adsFailed.
         */
        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }
}
