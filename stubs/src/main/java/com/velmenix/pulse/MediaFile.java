// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URI;

/** One media file of a linear creative. */
public class MediaFile {
    public int width;
    public int height;
    public int bitRate;
    public String delivery;
    public String mimeType;
    public URI uri;

    public MediaFile() {
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public URI getURI() {
        return uri;
    }
}
