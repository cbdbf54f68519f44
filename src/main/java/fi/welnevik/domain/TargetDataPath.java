/*
 * Data holder for a target's path, data URL, component, title and authentication flag.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class TargetDataPath {
    public String path;
    public String dataUrl;
    public String component;
    public String title;
    public boolean needsAuthentication;

}
