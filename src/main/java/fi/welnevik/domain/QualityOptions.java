/*
 * Groups the quality choices for on-demand and live playback; either list may be null.
 */
package fi.welnevik.domain;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class QualityOptions {
    public List<QualityOption> vod;

    public List<QualityOption> live;
}
