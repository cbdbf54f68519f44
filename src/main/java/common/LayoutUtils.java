package common;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Layout checks of the older app. */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** A tablet is a screen of at least 600 dp on its shorter side. */
    public static boolean isTablet(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
