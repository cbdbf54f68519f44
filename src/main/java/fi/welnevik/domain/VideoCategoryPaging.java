/*
 * Holds one page of VideoObject results plus metadata, which stays null until assigned.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public class VideoCategoryPaging implements Paging {

    public Metadata metadata = null;

    public List<VideoObject> result = new ArrayList<>();

    @Override
    public void append(List contentObjects) {
        // Appends after existing items; the raw list's elements are not type-checked here.
        result.addAll(contentObjects);
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public List<VideoObject> getResult() {
        return result;
    }

}
