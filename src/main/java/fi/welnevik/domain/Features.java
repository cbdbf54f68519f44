/*
 * Holds feature flags plus a time offset from live, carried between Android components by its
 * parcel wrapper.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class Features {

    public boolean globalOfflineFilterEnabled;
    public boolean analyticsEnabled;
    public boolean favoritesEnabled;
    public boolean recommendationsEnabled;
    /**
     * Explicit false matches the Java default; of the flags, only playerRecommendationsEnabled
     * starts true.
     */
    public boolean daiAdvertisingEnabled = false;
    public boolean contentRatingSummaryEnabled;
    public boolean news24PushVideoRewind;
    public boolean contentRatingEnabled;
    /**
     * Defaults to 0 on a fresh object.
     */
    public long timeOffsetFromLive;
    public boolean channelsEnabled;
    public boolean resumeEnabled;
    public boolean useNewOVP = false;
    public boolean kidsModeEnabled = false;
    public boolean supportChatEnabled;
    public boolean news24PushToClipRedirect;
    public boolean favoritesStripEnabled;
    public boolean requireEmailConfirmationEnabled;
    /**
     * Defaults to true on a fresh object, but reading from a parcel overwrites it with the stored
     * value.
     */
    public boolean playerRecommendationsEnabled = true;
    public boolean news24PushNotificationsSettingEnabled;
    public boolean searchEnabled;
    public boolean velmenixEnabled;
    public boolean recommendationsStripEnabled;
}
