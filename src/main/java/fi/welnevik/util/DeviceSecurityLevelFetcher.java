/*
 * Opens a Widevine MediaDrm, reads its securityLevel property and maps it to a SecurityLevel,
 * giving null on any failure.
 */
package fi.welnevik.util;

import android.media.MediaDrm;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;

import fi.welnevik.playback.SecurityLevelService;

/** The device's Widevine security level, read from the platform's DRM; null where Widevine is missing. */
public final class DeviceSecurityLevelFetcher {

    private DeviceSecurityLevelFetcher() {
    }

    @Nullable
    public static SecurityLevelService.SecurityLevel fetch() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            return SecurityLevelService.SecurityLevel.getSecurityLevel(mediaDrm.getPropertyString("securityLevel"));
        } catch (Exception e) {
            return null;
        } finally {
            // Closing releases the MediaDrm whether the read worked or threw.
            if (mediaDrm != null) {
                mediaDrm.close();
            }
        }
    }
}
