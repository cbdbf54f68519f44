/*
 * Holds the user's sub-profiles together with the active one's id.
 */
package fi.welnevik.domain;

import java.util.List;

public class UserSubProfiles {

    public String activeSubProfileId;

    public List<UserSubProfile> subProfiles;
}
