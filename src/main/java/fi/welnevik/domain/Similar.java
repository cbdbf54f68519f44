/*
 * Wraps a list of videos held in its result field, carried through parcels by Parceler.
 */
package fi.welnevik.domain;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Similar {
    public List<VideoObject> result;

    public List<VideoObject> getResult() {
        return result;
    }
}
