package common;

import android.content.Context;
import android.content.Intent;

import fi.welnevik.activities.AuthenticationActivity;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Login;
import fi.welnevik.domain.User;

import rx.Observable;

/**
 * The older app's sign-in state over {@link UserRepository}: ends the session at the account service, and asks the
 * viewer to sign in through the authentication screen, answering with the user that the store then holds.
 */
public final class LoginRepository {
    private LoginRepository() {
    }

    /**
     * Ends the signed-in user's session at the account service and emits the login state the service reports
     * afterwards; a state that is no longer authorised clears the user from the store.
     */
    public static Observable<Login> endSession(Context context) {
        return UserRepository.observeCurrentUser()
                .take(1)
                .flatMap(user -> {
                    Long userId = user != null ? user.getUserId() : null;
                    Observable<Void> logout = userId != null
                            ? ApiWrapper.logoutSession(String.valueOf(userId))
                            : Observable.just(null);
                    return logout.flatMap(ignored -> ApiWrapper.fetchLoginState());
                })
                .doOnNext(login -> {
                    if (login == null || !login.isAuthorized()) {
                        UserRepository.setUser(null);
                    }
                });
    }

    /** Signs out: the session ends at the service and the store holds no user, whatever the service answered. */
    public static Observable<Login> logout(Context context) {
        return endSession(context).doOnNext(login -> UserRepository.setUser(null));
    }

    /**
     * The signed-in user: at once when there is one, otherwise the authentication screen is opened and the first
     * signed-in user the store receives is emitted.
     */
    public static Observable<User> waitForLogin(Context context) {
        return UserRepository.observeCurrentUser()
                .take(1)
                .flatMap(user -> {
                    if (isSignedIn(user)) {
                        return Observable.just(user);
                    }
                    Intent intent = new Intent(context, AuthenticationActivity.class);
                    if (!(context instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return UserRepository.observeUser().filter(LoginRepository::isSignedIn).take(1);
                });
    }

    private static boolean isSignedIn(User user) {
        return user != null && user.isLoggedIn();
    }
}
