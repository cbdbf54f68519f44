/*
 * Holds a genre path and its name as public fields with getters.
 */
package fi.welnevik.domain;

import org.parceler.Parcel;

@Parcel
public class GenrePath {
    public String path;
    public String name;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
