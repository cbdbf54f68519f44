/*
 * Reads the device's DRM security level through MediaDrm and stores a user compatibility flag
 * whose meaning depends on the Android version. From API 28 (P) up the reported level is trusted,
 * L1 is the default and the flag means prefer L3; below that L3 is the default and the flag means
 * prefer L1. getPreferredSecurityLevel, isCompatibilityMode and setCompatibilityMode all use
 * trustSecurityLevel to choose the preference key, so the switch in the dialog and the level read
 * by playback stay in step.
 */
package fi.welnevik.playback;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;

import fi.welnevik.Application;

import common.DeviceUtils;

import rx.Emitter;
import rx.Observable;

public class SecurityLevelService {
    public static final int TRUST_SECURITY_LEVEL_FROM_ANDROID_VERSION = Build.VERSION_CODES.P;

    /**
     * Two separate keys: only one of them is read in a given API band, and the other keeps its
     * last value.
     */
    private static final String PREFS_PREFER_L1 = "prefer_l1";
    private static final String PREFS_PREFER_L3 = "prefer_l3";

    public enum SecurityLevel {
        L1, L3, L1_OVERRIDE;

        /**
         * Any value other than exactly "L1" maps to L3, so a reported "L2" gives L3, and
         * L1_OVERRIDE is never returned here.
         */
        public static SecurityLevel getSecurityLevel(String value) {
            switch (value) {
                case "L1":
                    return L1;
                case "L3":
                default:
                    return L3;
            }
        }

        public String getSecurityLevelString() {
            switch (this) {
                case L1:
                    return "L1";
                case L3:
                    return "L3";
                case L1_OVERRIDE:
                    return "L1_OVERRIDE";
            }
            // All three constants return above, so this is reached only if a constant is added
            // without a case.
            return "N/A";
        }

        @NonNull
        @Override
        public String toString() {
            return getSecurityLevelString();
        }
    }

    /* Public methods */

    public static SecurityLevel getDeviceSecurityLevel() throws UnsupportedSchemeException {
        MediaDrm mediaDrm = null;
        try {
            // The constructor throws UnsupportedSchemeException when the device lacks this DRM
            // scheme, and that error reaches the caller.
            mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            return SecurityLevel.getSecurityLevel(mediaDrm.getPropertyString("securityLevel"));
        } finally {
            // Releasing in finally frees the MediaDrm instance even when reading the property
            // throws.
            if (mediaDrm != null)
                mediaDrm.release();
        }
    }

    @NonNull
    public static Observable<SecurityLevel> getDeviceSecurityLevelObservable() {
        // The level is read anew on each subscription, on the subscribing thread unless a
        // scheduler is applied, and any exception goes to onError.
        return Observable.create(asyncEmitter ->
        {
            try {
                asyncEmitter.onNext(getDeviceSecurityLevel());
            } catch (Exception e) {
                asyncEmitter.onError(e);
            }
            asyncEmitter.onCompleted();

        }, Emitter.BackpressureMode.LATEST);
    }

    public static boolean getPreferL1() {
        // With no stored value the default comes from isForcedL1Device, so listed TV hardware
        // starts out preferring L1.
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .getBoolean(PREFS_PREFER_L1, isForcedL1Device());
    }

    private static boolean getPreferL3() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .getBoolean(PREFS_PREFER_L3, false);
    }

    /**
     * Example: on API 30 with nothing stored, getPreferL3 is false, so L1; on API 26 on a phone,
     * getPreferL1 is false, so L3.
     */
    public static SecurityLevel getPreferredSecurityLevel() {
        if (trustSecurityLevel()) {
            return getPreferL3() ? SecurityLevel.L3 : SecurityLevel.L1;
        }
        return getPreferL1() ? SecurityLevel.L1 : SecurityLevel.L3;
    }

    public static boolean isCompatibilityMode() {
        if (trustSecurityLevel())
            return getPreferL3();
        return getPreferL1();
    }

    /**
     * Only Android TV devices whose Build.HARDWARE is exactly one of the three names give true.
     */
    private static boolean isForcedL1Device() {
        if (!DeviceUtils.isAndroidTv()) {
            return false;
        }
        String hardware = Build.HARDWARE;
        return hardware.equals("amlogic") || hardware.equals("mt5890") || hardware.equals("marvellberlin");
    }

    /**
     * Writes only the key for the current API band, matching what isCompatibilityMode reads back.
     */
    public static void setCompatibilityMode(boolean isChecked) {
        if (trustSecurityLevel()) {
            setPreferL3(isChecked);
            return;
        }
        setPreferL1(isChecked);
    }

    public static void setPreferL1(boolean prefer) {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .edit().putBoolean(PREFS_PREFER_L1, prefer).apply();
    }

    private static void setPreferL3(boolean prefer) {
        PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .edit().putBoolean(PREFS_PREFER_L3, prefer).apply();
    }

    private static boolean trustSecurityLevel() {
        // P is API 28, so API 28 and up trust the level and API 27 does not.
        return (Build.VERSION.SDK_INT >= TRUST_SECURITY_LEVEL_FROM_ANDROID_VERSION);
    }
}
