/*
 * Reporter whose only effect is switching Crashlytics collection on or off to match the user's
 * Crashlytics consent. It ignores the analytics stream, the user and the sub profile, yet still
 * returns a real subscription so AnalyticsManager can treat it like every other reporter.
 */
package fi.welnevik.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fi.welnevik.ConsentType;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;

import common.ConsentManager;

import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class CrashlyticsManager implements AnalyticsManager.AnalyticsReporter {

    @Override
    public void updateConsentStatus(@NonNull Map<ConsentType, Boolean> allConsents) {
        // Re-evaluated on every consent update, so withdrawing consent later turns collection off
        // again.
        boolean hasGivenConsent = ConsentManager.isConsentGiven(allConsents, ConsentType.Crashlytics);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(hasGivenConsent);
    }

    @Override
    @NonNull
    public Subscription listenForEvents(@NonNull Observable<AnalyticsEvent> analyticsEvents) {
        // Crashlytics doesn't listen to analytics events.
        return Subscriptions.empty();
    }

    @Override
    public void setUser(@Nullable User user) {
        // Crashlytics doesn't track the user.
    }

    @Override
    public void setSubProfile(@Nullable UserSubProfile subProfile) {
        // Crashlytics doesn't track the sub profile.
    }
}
