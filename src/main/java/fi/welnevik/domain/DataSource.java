/*
 * Holds a data URL and whether fetching it needs authentication.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class DataSource {
    public String dataUrl;
    public boolean needsAuthentication;
}
