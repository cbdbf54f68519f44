package common;

import fi.welnevik.domain.User;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/** The older app's signed-in user: the last one set, replayed to each new observer (null when signed out). */
public final class UserRepository {
    private static final BehaviorSubject<User> user = BehaviorSubject.create((User) null);

    private UserRepository() {
    }

    public static Observable<User> observeUser() {
        return user.asObservable();
    }

    public static void setUser(User value) {
        user.onNext(value);
    }
}
