package helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import fi.welnevik.Application;

/** The partner app that opened the player (its package name comes as the "partner" extra), named as the device shows it. */
public final class PartnerInfo {
    private final String name;

    private PartnerInfo(String name) {
        this.name = name;
    }

    /** The partner when it is an app installed on this device; null for none or an unknown one. */
    @Nullable
    public static PartnerInfo find(@Nullable String partner) {
        Application app = Application.getInstance();
        if (TextUtils.isEmpty(partner) || app == null) {
            return null;
        }
        PackageManager packageManager = app.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(partner, 0);
            return new PartnerInfo(String.valueOf(packageManager.getApplicationLabel(info)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }
}
