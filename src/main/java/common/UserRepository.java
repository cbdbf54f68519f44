package common;

import fi.welnevik.domain.Login;
import fi.welnevik.domain.User;

import org.joda.time.DateTime;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** The older app's signed-in user: the last one set, replayed to each new observer (null when signed out). */
public final class UserRepository {
    private static final BehaviorSubject<User> user = BehaviorSubject.create((User) null);
    /** The session token that the account service last handed out; null before sign-in. */
    private static volatile String token;
    /** Each token set, the current one first to a new observer. */
    private static final BehaviorSubject<String> tokens = BehaviorSubject.create((String) null);
    /** When the signed-in user was last fetched from the account service: a password reset after it ends the session. */
    private static volatile DateTime lastFetched;
    /** The last sign-in answer of the account service; null once signed out. */
    private static volatile Login currentLogin;

    private UserRepository() {
    }

    public static Observable<User> observeUser() {
        return user.asObservable();
    }

    /** The user signed in now, once. */
    public static Observable<User> observeCurrentUser() {
        return Observable.just(user.getValue());
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
        tokens.onNext(value);
    }

    public static void setUser(User value) {
        user.onNext(value);
    }

    public static void setLastFetched(DateTime value) {
        lastFetched = value;
    }

    public static void clearLastFetched() {
        lastFetched = null;
    }

    /** The time a password reset is checked against: when the user was last fetched. */
    public static DateTime getLastFetched() {
        return lastFetched;
    }

    public static void setCurrentLogin(Login login) {
        currentLogin = login;
    }

    /** The session token, now and at each change (null when signed out). */
    public static Observable<String> tokenUpdates() {
        return tokens.asObservable();
    }
}
