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

    /** The device's model, after its maker's name when asked and the model doesn't already start with it. */
    public static String getDeviceName(boolean withManufacturer) {
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        if (!withManufacturer || model.toLowerCase(java.util.Locale.ROOT).startsWith(manufacturer.toLowerCase(java.util.Locale.ROOT))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** The width of a navigation bar on the window's side (landscape phones), 0 without one. */
    public static int getNavigationBarWidth(android.app.Activity activity) {
        androidx.core.graphics.Insets insets = navigationBarInsets(activity);
        return insets == null ? 0 : Math.max(insets.left, insets.right);
    }

    /** The height of a navigation bar at the window's bottom, 0 without one. */
    public static int getNavigationBarHeight(android.app.Activity activity) {
        androidx.core.graphics.Insets insets = navigationBarInsets(activity);
        return insets == null ? 0 : insets.bottom;
    }

    private static androidx.core.graphics.Insets navigationBarInsets(android.app.Activity activity) {
        androidx.core.view.WindowInsetsCompat insets =
                androidx.core.view.ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        return insets == null ? null : insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars());
    }

    /** The cast receiver the remote configuration names, else the default media receiver. */
    public static String getReceiverAppId() {
        String id = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("player_cast_receiver_id");
        return android.text.TextUtils.isEmpty(id)
                ? com.google.android.gms.cast.CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : id;
    }

    /** The height of the status bar, from the system's dimension. */
    public static int getStatusBarInset() {
        android.content.res.Resources system = android.content.res.Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : system.getDimensionPixelSize(id);
    }

    /** How far a display cutout (notch) reaches in from the top, 0 without one. */
    public static int getNotchInset() {
        android.view.DisplayCutout cutout = displayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** The largest of the display cutout's safe insets on any side, 0 without a cutout. */
    public static int getSafeAreaInset() {
        android.view.DisplayCutout cutout = displayCutout();
        return cutout == null ? 0 : Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }

    private static android.view.DisplayCutout displayCutout() {
        Application app = Application.getInstance();
        if (app == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return null;
        }
        android.hardware.display.DisplayManager displays =
                (android.hardware.display.DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        android.view.Display display = displays == null ? null : displays.getDisplay(android.view.Display.DEFAULT_DISPLAY);
        return display == null ? null : display.getCutout();
    }

    /** True on a screen at least 600 dp wide at its narrowest. */
    public static boolean isTablet() {
        Application app = Application.getInstance();
        return app != null && app.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The activity a view's context belongs to, unwrapping context wrappers; null when there is none. */
    public static android.app.Activity findActivity(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof android.app.Activity) {
                return (android.app.Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Verbose logging is on when the app's log tag is loggable at DEBUG (setprop log.tag.<name> DEBUG). */
    public static boolean isLoggingEnabled() {
        return android.util.Log.isLoggable(Application.appName, android.util.Log.DEBUG);
    }

    /** The installed app's version name; null before the application runs. */
    public static String getAppVersion() {
        Application app = Application.getInstance();
        if (app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
