// Stand-in for the Airship SDK (not served by any registry here): only the members this app calls.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contacts.Contact;
import com.urbanairship.push.PushManager;

/**
 * The Airship instance after take off. Its state (tags, named user, enabled features, push opt-in) is kept in
 * preferences on the device and sent nowhere; pushes come from the backend stand-in (see PushManager).
 */
public class UAirship {
    private static volatile UAirship sharedAirship;

    private final Context applicationContext;
    private final PrivacyManager privacyManager;
    private final PushManager pushManager;
    private final AirshipChannel channel;
    private final Contact contact;

    private UAirship(Application application) {
        applicationContext = application.getApplicationContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
        privacyManager = new PrivacyManager(prefs);
        pushManager = new PushManager(applicationContext, prefs);
        channel = new AirshipChannel(prefs);
        contact = new Contact(prefs);
    }

    public static synchronized void takeOff(@NonNull Application application) {
        if (sharedAirship == null) {
            sharedAirship = new UAirship(application);
        }
    }

    public static boolean isFlying() {
        return sharedAirship != null;
    }

    @NonNull
    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }

    @NonNull
    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    @NonNull
    public PushManager getPushManager() {
        return pushManager;
    }

    @NonNull
    public AirshipChannel getChannel() {
        return channel;
    }

    @NonNull
    public Contact getContact() {
        return contact;
    }
}
