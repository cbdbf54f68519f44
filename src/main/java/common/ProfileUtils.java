package common;

import config.AppConfig;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.UserSubProfile;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** The signed-in account's active sub-profile, as the account service last reported it. */
public final class ProfileUtils {
    private static final BehaviorSubject<UserSubProfile> profile = BehaviorSubject.create((UserSubProfile) null);

    private ProfileUtils() {
    }

    /** The active sub-profile once: the one held, or fetched when asked to refresh or when none is held yet. */
    public static Observable<UserSubProfile> getCurrentSubProfile(boolean refresh) {
        UserSubProfile current = profile.getValue();
        if (!refresh && current != null) {
            return Observable.just(current);
        }
        return ApiWrapper.fetchUserSubProfiles().doOnNext(profile::onNext);
    }

    /** The active sub-profile and each later change; a refresh fetches it first. */
    public static Observable<UserSubProfile> observeProfile(boolean refresh) {
        Observable<UserSubProfile> held = profile.asObservable().filter(p -> p != null);
        return refresh ? getCurrentSubProfile(true).ignoreElements().concatWith(held) : held;
    }

    /** With the kids mode on, a sub-profile other than the account's default one is a child's. */
    public static boolean isChildProfile() {
        UserSubProfile current = profile.getValue();
        return AppConfig.getInstance().getFeatures().kidsModeEnabled && current != null && !current.defaultProfile;
    }
}
