/*
 * Carries service configuration: endpoint URLs, paging sizes, timing intervals, version checks,
 * login images, and feature and quality settings. Gson fills it from JSON, with apiLevelRules
 * taken from the key osVersion, and ConfigItem$$Parcelable writes and restores it through an
 * Android Parcel. The getters return fields as stored, except getWebSiteUrl, which substitutes a
 * default.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class ConfigItem {
    public String katsomoServiceUrl;
    public List<Image> loginImages;
    public int minVersion;
    public String termsVersion;

    /**
     * Gson maps the JSON key osVersion onto this field, so the field's own name does not appear in
     * the JSON.
     */
    @SerializedName("osVersion")
    public ApiLevelRules apiLevelRules;
    public String serviceMessagesUrl;
    public int authenticationInterval;
    public List<Long> hvodProducts;
    public int contentPageSize;

    public int deferredContentPageSize;

    public String dynamicMbApiUrl;
    public String staticMbApiUrl;
    public String webSiteUrl;
    public String vimondApiUrl;
    public long news24AssetId;
    public long news24CategoryId;
    /**
     * Starts as a non-null Features, so getFeatures has a value before any assignment. A parcel
     * read replaces it with the restored instance.
     */
    public Features features = new Features();
    public int liveHeartbeatInterval;
    public String updateLink;
    public int progressUpdateInterval;
    public int videoWatchedProgress;
    public String playbackEventsUrl;
    /**
     * Stays -1 unless a value is assigned.
     */
    public long newsStreamMaxSeekRange = -1L;

    public String trickplayUrl;

    public QualityOptions qualityOptions;

    public int getAuthenticationInterval() {
        return authenticationInterval;
    }

    public int getContentPageSize() {
        return contentPageSize;
    }

    public int getDeferredContentPageSize() {
        return deferredContentPageSize;
    }

    public String getDynamicMbApiUrl() {
        return dynamicMbApiUrl;
    }

    public Features getFeatures() {
        return features;
    }

    public String getKatsomoServiceUrl() {
        return katsomoServiceUrl;
    }

    public List<Image> getLoginImages() {
        return loginImages;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getPlaybackEventsUrl() {
        return playbackEventsUrl;
    }

    public String getServiceMessagesUrl() {
        return serviceMessagesUrl;
    }

    public String getStaticMbApiUrl() {
        return staticMbApiUrl;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public String getTrickPlayUrl() {
        return trickplayUrl;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public String getVimondApiUrl() {
        return vimondApiUrl;
    }

    /**
     * Falls back to a fixed site address when no URL has been set, so this getter never returns
     * null.
     */
    public String getWebSiteUrl() {
        return webSiteUrl != null ? webSiteUrl : "http://www.media-portal.example";
    }

}
