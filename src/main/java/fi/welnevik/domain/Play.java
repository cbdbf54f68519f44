/*
 * Holds the playback details for one asset as mostly public fields with accessors: title, DRM and
 * live flags, the stream list and its rule, subtitles, access end and expiry times, and log data.
 * The static getError turns a failed request into a domain error. For a retrofit HttpException it
 * reads the JSON error body and maps three known codes to GeoLocationError, UnavailableAssetError
 * or ProxyBlockedError. For any other throwable it unwraps one level of cause. Subtitle filtering
 * is handed to Subtitle.getSupportedSubtitles.
 */
package fi.welnevik.domain;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.welnevik.SubtitleService;
import fi.welnevik.errors.GeoLocationError;
import fi.welnevik.errors.ProxyBlockedError;
import fi.welnevik.errors.UnavailableAssetError;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public class Play {

    /**
     * These codes are compared by getError with the code read from an HTTP error body.
     */
    public static final String ERROR_ASSET_PLAYBACK_INVALID_GEO_LOCATION = "ASSET_PLAYBACK_INVALID_GEO_LOCATION";
    public static final String ERROR_ASSET_PLAYBACK_INVALID_VIDEO_FORMAT = "ASSET_PLAYBACK_INVALID_VIDEO_FORMAT";
    public static final String ERROR_ASSET_PLAYBACK_PROXY_BLOCKED = "ASSET_PLAYBACK_PROXY_BLOCKED";

    public String title;

    public boolean isDrmProtected() {
        return drmProtected;
    }

    /**
     * Defaults to true, so a Play built without calling setDrmProtected is treated as protected.
     */
    public boolean drmProtected = true;

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean live;

    public List<Stream> getStreams() {
        return streams;
    }

    public enum StreamType {
        MPD,
        DAI,
        OFFLINE
    }

    public List<Stream> streams;

    public StreamRule getStreamRule() {
        return streamRule;
    }

    /**
     * Created eagerly, so getStreamRule returns an object even when no rule was set, unless
     * something assigns null to this public field.
     */
    public StreamRule streamRule = new StreamRule();
    /**
     * Unlike most fields this one is private, so it is reached only through getSubtitles,
     * hasSubtitles, getSupportedSubtitles and setSubtitles. It stays null until set.
     */
    private List<Subtitle> subtitles;

    public void setDrmProtected(boolean drmProtected) {
        this.drmProtected = drmProtected;
    }

    public void setUserAccessEndTime(DateTime userAccessEndTime) {
        this.userAccessEndTime = userAccessEndTime;
    }

    public DateTime getUserAccessEndTime() {
        return userAccessEndTime;
    }

    public DateTime userAccessEndTime;

    public void setExpireDate(DateTime expireDate) {
        this.expireDate = expireDate;
    }

    public DateTime getExpireDate() {
        return expireDate;
    }

    @Override
    public String toString() {
        // Prints only title, drmProtected, live, streams and userAccessEndTime. The expiry date,
        // log data, stream rule and subtitles are left out.
        return "Playback{" +
                "title='" + title + '\'' +
                ", drmProtected=" + drmProtected +
                ", live=" + live +
                ", streams=" + streams +
                ", userAccessEndTime=" + userAccessEndTime +
                '}';
    }

    private static final String TAG = "Play";

    public DateTime expireDate;
    public String logData;

    public void setLogData(String logData) {
        this.logData = logData;
    }

    @Nullable
    public String getLogData() {
        return logData;
    }


    /**
     * Returns either a mapped domain error or the original throwable. Any exception while reading
     * or parsing the body is caught, and e is then returned unchanged. This covers a missing body,
     * text that is not JSON, and an "error" object with no "code". A code that matches none of the
     * three constants also returns e. Example: the body {"code":"ASSET_PLAYBACK_PROXY_BLOCKED"}
     * yields a new ProxyBlockedError.
     */
    public static Throwable getError(Throwable e) {
        if (e instanceof HttpException) {
            try {
                String errorBody = ((HttpException) e).response().errorBody().string();
                JSONObject jsonObject = new JSONObject(errorBody);
                String errorCode = "";
                // the error code is either nested in an "error" object or given at the top level
                if (jsonObject.has("error")) {
                    // toString() accepts numeric codes as well, but only the three string
                    // constants can match.
                    errorCode = jsonObject.getJSONObject("error").get("code").toString();
                } else if (jsonObject.has("code")) {
                    errorCode = jsonObject.get("code").toString();
                }

                if (ERROR_ASSET_PLAYBACK_INVALID_GEO_LOCATION.equals(errorCode)) {
                    // The original exception is logged here because the new error object carries
                    // no reference to it.
                    Log.e(TAG, "Geolocation error", e);
                    return new GeoLocationError();
                } else if (ERROR_ASSET_PLAYBACK_INVALID_VIDEO_FORMAT.equals(errorCode)) {
                    Log.e(TAG, "Invalid video format", e);
                    return new UnavailableAssetError();
                } else if (ERROR_ASSET_PLAYBACK_PROXY_BLOCKED.equals(errorCode)) {
                    Log.e(TAG, "Proxy blocked", e);
                    return new ProxyBlockedError();
                }
            } catch (Exception exception) {
                //do nothing
            }
        } else {
            // Only one level is unwrapped. If the direct cause is an UnavailableAssetError, that
            // cause is returned. Deeper nesting or any other cause returns e itself.
            if (e.getCause() instanceof UnavailableAssetError) {
                e = e.getCause();
            }
        }
        return e;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public boolean hasSubtitles() {
        // Returns false for both a null list and an empty one.
        return subtitles != null && !subtitles.isEmpty();
    }

    @NonNull
    public List<Subtitle> getSupportedSubtitles(SubtitleService.ContentType contentType){
        // Passes the subtitles field, possibly null, together with the content type to
        // Subtitle.getSupportedSubtitles, which does the filtering.
        return Subtitle.getSupportedSubtitles(subtitles, contentType);
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }
}
