package fi.welnevik.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import account.UserUtils;
import common.LayoutUtils;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserStatusKt;

/** The key-values the older app's ad requests are targeted by, kept for the viewer and device of the last update. */
public final class AdTargetingUtils {
    private static final AdTargetingUtils instance = new AdTargetingUtils();

    private volatile Map<String, String> targeting = Collections.emptyMap();

    private AdTargetingUtils() {
    }

    public static AdTargetingUtils getInstance() {
        return instance;
    }

    /** Recomputes the targeting for the viewer (null when signed out) on this device. */
    public void update(User user, Context context) {
        Map<String, String> values = new HashMap<>();
        values.put("logged_in", String.valueOf(user != null && user.isLoggedIn()));
        values.put("subscriber", String.valueOf(user != null && user.hasActiveSubscription()));
        values.put("hvod", String.valueOf(UserUtils.hasHvod(user)));
        values.put("vip", String.valueOf(UserStatusKt.isVip(user)));
        values.put("device", LayoutUtils.isTablet(context.getResources()) ? "tablet" : "phone");
        targeting = Collections.unmodifiableMap(values);
    }
}
