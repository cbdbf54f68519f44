package common;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fi.welnevik.Application;

/** The older app's device checks, read from the running application and its configuration. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** True when the app is built debuggable. */
    public static boolean isDebugBuild() {
        Application app = Application.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The device's Android ID, as its analytics identify it. */
    public static String getDeviceId() {
        Application app = Application.getInstance();
        return app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True in the television UI mode. */
    public static boolean isAndroidTv() {
        Application app = Application.getInstance();
        if (app == null) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Casting needs Google Play services on the device. */
    public static boolean isCastSupported(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
