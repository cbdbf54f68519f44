/*
 * Parcelable record of one sub-profile: its id and default flag.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class UserSubProfile {

    public boolean defaultProfile;

    public String subProfileId;
}
