package tracking;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the UserReport audience-measurement SDK's session (no registry serves it), with the members the older
 * app calls: it counts page views and sections in this process and logs them; nothing is sent anywhere.
 */
public class UserReportSession {
    private static final String TAG = "UserReportSession";

    private final String publisherId;
    private final String mediaId;
    private boolean anonymousTracking;
    private int pageViews;

    private UserReportSession(String publisherId, String mediaId, boolean anonymousTracking) {
        this.publisherId = publisherId;
        this.mediaId = mediaId;
        this.anonymousTracking = anonymousTracking;
    }

    public static UserReportSession create(Application application, String publisherId, String mediaId, boolean anonymousTracking) {
        return new UserReportSession(publisherId, mediaId, anonymousTracking);
    }

    public void trackPageView() {
        pageViews++;
        Log.d(TAG, publisherId + "/" + mediaId + " page view " + pageViews + (anonymousTracking ? " (anonymous)" : ""));
    }

    public void trackSection(String sectionId) {
        Log.d(TAG, publisherId + "/" + mediaId + " section " + sectionId);
    }

    public void setAnonymousTracking(boolean anonymousTracking) {
        this.anonymousTracking = anonymousTracking;
    }
}
