/*
 * Sends page-view analytics to a UserReportSession and, for news and programs pages, also reports
 * a section id. listenForEvents creates the session the first time it is called, using the current
 * anonymous flag. It then subscribes to the event stream and hands the metadata of each
 * TRACK_STATE event to trackState. updateConsentStatus works out the anonymous flag from the
 * UserReport consent and passes it to the session once the session exists. User and sub-profile
 * updates are ignored.
 */
package fi.welnevik.analytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.welnevik.Application;
import fi.welnevik.ConsentType;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;

import common.ConsentManager;
import common.DeviceUtils;

import java.util.Map;

import tracking.UserReportSession;

import rx.Observable;
import rx.Subscription;

public class FiamReporter implements AnalyticsManager.AnalyticsReporter {

    private static final String TAG = "FiamReporter";

    private static final String PUBLISHER_ID = "PUBLISHER_ID_PLACEHOLDER";
    /**
     * Section ids sent by trackState: this one for the NEWS section, the next for PROGRAMS.
     */
    private static final String FIAM_NEWS_SECTION_ID = "6ef8cc17-708c-4247-b102-1eafabbcc65a";
    private static final String FIAM_PROGRAMS_SECTION_ID = "60b7c462-5b66-42a8-bdf1-817e10a08ad6";
    private static final String MEDIA_ID = "MEDIA_ID_PLACEHOLDER";

    /**
     * Stays null until the first listenForEvents call, so trackState does nothing and consent
     * changes only update the flag before then.
     */
    private UserReportSession userReport;
    /**
     * Anonymous by default, so a session created before any consent update tracks anonymously.
     */
    private boolean anonymousTracking = true;

    @Override
    @NonNull
    public Subscription listenForEvents(@NonNull Observable<AnalyticsEvent> eventObservable) {
        // The session is created only once; later calls reuse it, and later consent changes reach
        // it through setAnonymousTracking rather than through recreation.
        if (userReport == null) {
            userReport = UserReportSession.create(
                    Application.getInstance(),
                    PUBLISHER_ID,
                    MEDIA_ID,
                    anonymousTracking
            );
        }
        // onBackpressureBuffer queues events while the handler is busy instead of failing with a
        // backpressure error; the caller owns the returned Subscription and must unsubscribe it.
        return eventObservable.onBackpressureBuffer()
                .subscribe(analyticsEvent -> {
                    switch (analyticsEvent.getType()) {
                        case TRACK_STATE:
                            // The cast assumes every TRACK_STATE value is a PageViewEvent; any
                            // other type throws inside onNext, which RxJava routes to the error
                            // handler below, ending this subscription.
                            trackState(((PageViewEvent) analyticsEvent.getValue()).getMetadata());
                            break;
                        // Do nothing for non-supported events
                        default:
                            break;
                    }
                }, throwable -> {
                    // Once this runs, the stream has terminated and no further events reach this
                    // reporter.
                    Log.d("FiamAnalytics", "Failed to handle analyticsEvent");
                });
    }

    /**
     * Reports the page view first and the section second; any exception in either step is caught
     * here, so the event subscription stays alive.
     */
    private void trackState(Map<AnalyticsManager.AnalyticsMetadata, Object> metadata) {
        try {
            if (userReport != null) {
                userReport.trackPageView();
                Log.d(TAG, "Tracking page view");

                if (metadata != null) {
                    // The parent-page-path entry is read as an AnalyticsFiamSection, with null as
                    // the default when it is absent; a value of another type throws
                    // ClassCastException, which the catch below logs.
                    AnalyticsManager.AnalyticsFiamSection section = (AnalyticsManager.AnalyticsFiamSection) AnalyticsUtil.getMetadata(metadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PARENT_PAGE_PATH, null);
                    String fiamSection = null;

                    if (section != null) {
                        switch (section) {
                            case NEWS:
                                Log.d(TAG, "Tracking section news section");
                                fiamSection = FIAM_NEWS_SECTION_ID;
                                break;
                            case PROGRAMS:
                                Log.d(TAG, "Tracking section programs section");
                                fiamSection = FIAM_PROGRAMS_SECTION_ID;
                                break;
                            // Sections other than NEWS and PROGRAMS get only the page view, with
                            // no section call.
                            default:
                                break;
                        }
                    }

                    if (fiamSection != null) {
                        Log.d(TAG, "Sending section tracking..");

                        userReport.trackSection(fiamSection);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to track section screen view");
            // The full stack trace is logged only in debug builds; other builds log just the
            // message above.
            if (DeviceUtils.isDebugBuild()) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }
    }

    @Override
    public void setUser(@Nullable User user) {
        // Do nothing
    }

    @Override
    public void setSubProfile(@Nullable UserSubProfile profile) {
        // Do nothing
    }

    @Override
    public void updateConsentStatus(@NonNull Map<ConsentType, Boolean> allowedElements) {
        // When ConsentManager reports UserReport consent as given, the flag becomes false and
        // tracking is no longer anonymous; otherwise it stays or becomes true.
        anonymousTracking = !ConsentManager.isConsentGiven(allowedElements, ConsentType.UserReport);
        // Before the session exists, the stored flag is used when listenForEvents creates it.
        if (userReport != null) {
            userReport.setAnonymousTracking(anonymousTracking);
        }
    }
}
