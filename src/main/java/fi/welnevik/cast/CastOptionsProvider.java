/*
 * Gives the Cast framework its configuration. The receiver app id comes from DeviceUtils, and the
 * media notification and expanded controller both open CastActivity. Sessions are resumed from a
 * saved session, and the receiver app is stopped when a session ends.
 */
package fi.welnevik.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import fi.welnevik.R;
import fi.welnevik.activities.CastActivity;

import common.DeviceUtils;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The notification's tap target and the expanded controller name the same activity, so
        // both routes lead to one screen.
        NotificationOptions notificationLocal = new NotificationOptions.Builder()
            .setTargetActivityClassName(CastActivity.class.getName())
            .setSmallIconDrawableResId(R.drawable.icon_notification_icon)
            .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
            .setExpandedControllerActivityClassName(CastActivity.class.getName())
            .setNotificationOptions(notificationLocal).build();

        // This id decides which receiver application the sender launches on the cast device.
        String receiverId = DeviceUtils.getReceiverAppId();

        return new CastOptions.Builder()
            .setReceiverApplicationId(receiverId)
            .setCastMediaOptions(castMediaOptions)
            .setResumeSavedSession(true)
            .setStopReceiverApplicationWhenEndingSession(true)
            .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No extra session providers are offered, so only the framework's default cast sessions
        // are created.
        return null;
    }
}
