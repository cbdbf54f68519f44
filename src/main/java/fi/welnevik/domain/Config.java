/*
 * Holds app configuration values such as device model lists, version numbers, an authentication
 * interval and an update link, and Config$$Parcelable writes and restores it through a Parcel. The
 * two device-list getters never return null.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Config {
    public List<String> devicesRequiringL1;
    /**
     * Starts with a fixed list of device model strings. Config$$Parcelable.read replaces it with
     * whatever was parcelled, including null.
     */
    String[] problematicDevices = {

            "GT-P5200",
            "GT-P5210",
            "GT-P5220",
            "P01T_1",
            "1050F",
            "1380L",
            "YT3-X90F",
            "YT3-X90L",
            "YT3-X90X",
            "YB1-X90L",
            "YB1-X90F",
            "A10-70F",
            "A10-70L",
            "TF103"
    };
    public List<String> devicesRequiringL3;
    public int minVersion;
    public String termsVersion;
    public int authenticationInterval;
    public String updateLink;

    /**
     * Returns a new empty list when the field is null, and items added to that list are not kept.
     * A non-null field is returned as the live list.
     */
    public List<String> getDevicesRequiringL1() {
        if (devicesRequiringL1 == null) {
            return new ArrayList<>();
        }
        return devicesRequiringL1;
    }

    /**
     * Follows the same null rule as getDevicesRequiringL1.
     */
    public List<String> getDevicesRequiringL3() {
        if (devicesRequiringL3 == null) {
            return new ArrayList<>();
        }
        return devicesRequiringL3;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getTermsVersion() {
        return termsVersion;
    }
}
