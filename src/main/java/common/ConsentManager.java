package common;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import fi.welnevik.ConsentType;

import java.util.EnumMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

/**
 * The older app's consent checks over the consent map its reporters receive, and over the consent the viewer gave
 * in the consent SDK (the app's one performance group, "2", as the current app reads it, stands for every type).
 */
public final class ConsentManager {
    private static final String CONSENT_GROUP = "2";
    private static ConsentManager instance;

    private final OTPublishersHeadlessSDK sdk;
    private final BehaviorSubject<Map<ConsentType, Boolean>> consents;
    private final BehaviorSubject<Boolean> session = BehaviorSubject.create();

    private ConsentManager(Context context) {
        sdk = new OTPublishersHeadlessSDK(context);
        consents = BehaviorSubject.create(getAnalyticsSource());
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /** True only when the map grants the type; a missing entry is no consent. */
    public static boolean isConsentGiven(Map<ConsentType, Boolean> consents, ConsentType type) {
        return consents != null && Boolean.TRUE.equals(consents.get(type));
    }

    public boolean hasConsent(ConsentType type) {
        return isConsentGiven(getAnalyticsSource(), type);
    }

    /** The viewer's answer for each consent type, as the reporters take it. */
    public Map<ConsentType, Boolean> getAnalyticsSource() {
        boolean granted = sdk.getConsentStatusForGroupId(CONSENT_GROUP) == 1;
        Map<ConsentType, Boolean> map = new EnumMap<>(ConsentType.class);
        for (ConsentType type : ConsentType.values()) {
            map.put(type, granted);
        }
        return map;
    }

    /** The consent map now and after each change the viewer makes. */
    public Observable<Map<ConsentType, Boolean>> consentUpdates() {
        return consents.asObservable();
    }

    /** Reads the consent again each time the activity resumes (after the consent screens close), until unsubscribed. */
    public Subscription observeLifecycle(FragmentActivity activity) {
        DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                refresh();
            }
        };
        activity.getLifecycle().addObserver(observer);
        return Subscriptions.create(() -> activity.getLifecycle().removeObserver(observer));
    }

    /** Starts a consent session: it emits whether the viewer has answered, once the answer is read. */
    public void resetSession() {
        refresh();
        session.onNext(!sdk.shouldShowBanner());
    }

    public Observable<Boolean> getSessionObservable() {
        return session.asObservable();
    }

    /** Opens the consent preferences, where the viewer can change the answer. */
    public void showConsentDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            sdk.showPreferenceCenterUI((FragmentActivity) activity);
        }
    }

    private void refresh() {
        Map<ConsentType, Boolean> now = getAnalyticsSource();
        if (!now.equals(consents.getValue())) {
            consents.onNext(now);
        }
    }
}
