package common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import fi.welnevik.Application;
import fi.welnevik.api.ApiWrapper;

import rx.Subscription;

/**
 * The device's push token (handed on by the FCM service whenever it changes), kept on the device and registered
 * with the account service for the signed-in viewer.
 */
public final class PushRegistrar {
    private static final String PREFS = "fi.welnevik.push";
    private static final String KEY_TOKEN = "push_token";

    private PushRegistrar() {
    }

    /** Keeps a new token and registers it at once when a viewer is signed in. */
    public static void updatePushToken(String token) {
        Application app = Application.getInstance();
        if (app != null) {
            prefs(app).edit().putString(KEY_TOKEN, token).apply();
            register(app);
        }
    }

    /** Registers the kept token as soon as a viewer is signed in; null when no token has been handed on yet. */
    @Nullable
    public static Subscription register(Context context) {
        String token = prefs(context).getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        return UserRepository.observeUser()
                .filter(user -> user != null && user.isLoggedIn())
                .take(1)
                .flatMap(user -> ApiWrapper.registerDevice(token))
                .subscribe(ignored -> { }, ErrorReporter::report);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
