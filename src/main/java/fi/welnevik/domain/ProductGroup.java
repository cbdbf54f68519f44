/*
 * Parceler-annotated access group holding an access type and an int id. The three constants are
 * the accessType values the class names.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class ProductGroup {
    public static final String FREE_LOGIN="FREE_LOGIN";
    public static final String FREE_NOLOGIN="FREE_NOLOGIN";
    public static final String PAID="PAID";

    public String accessType;
    public int id;

    public String getAccessType() {
        return accessType;
    }

    public int getId() {
        return id;
    }
}
