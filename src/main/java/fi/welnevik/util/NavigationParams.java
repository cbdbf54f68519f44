package fi.welnevik.util;

import java.util.Map;

import fi.welnevik.analytics.AnalyticsUtil;

/**
 * How a page of the older app was reached: from a push notification (which opens it on a fresh back stack), the
 * pushed clip's id and publishing time, and the analytics data to report with the page.
 */
public class NavigationParams {
    private final boolean openedFromNotification;
    private final String pushClipId;
    private final String pushPublished;
    private final Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData;

    public NavigationParams(boolean openedFromNotification, String pushClipId, String pushPublished,
                            Map<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData) {
        this.openedFromNotification = openedFromNotification;
        this.pushClipId = pushClipId;
        this.pushPublished = pushPublished;
        this.analyticsData = analyticsData;
    }

    public boolean isOpenedFromNotification() {
        return openedFromNotification;
    }

    /** A page opened from a notification starts a new back stack. */
    public boolean isClearBackStack() {
        return openedFromNotification;
    }

    public String getPushClipId() {
        return pushClipId;
    }

    public String getPushPublished() {
        return pushPublished;
    }

    public Map<AnalyticsUtil.AnalyticsDataKey, Object> getAnalyticsData() {
        return analyticsData;
    }
}
