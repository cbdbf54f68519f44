/*
 * Static helpers around platform classes added in Android API 26: a notification channel factory,
 * loaders for the medium and regular fonts from the app's font resources, and a cast to an
 * autofill callback.
 */
package app.resources;

import android.app.NotificationChannel;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.autofill.AutofillManager;

import fi.welnevik.R;

public abstract class ResourceHelper {
    public static NotificationChannel createChannel(String channelId, String channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static Typeface loadMediumFont(Resources resources) {
        return resources.getFont(R.font.font_medium);
    }

    /**
     * A value of any other type throws ClassCastException; null is returned as null.
     */
    public static AutofillManager.AutofillCallback asAutofillCallback(Object o) {
        return (AutofillManager.AutofillCallback) o;
    }

    public static Typeface loadRegularFont(Resources resources) {
        return resources.getFont(R.font.font_regular);
    }
}
