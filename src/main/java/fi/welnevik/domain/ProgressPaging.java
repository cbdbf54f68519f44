/*
 * A page of ProgressItem results with metadata, implementing Paging.
 */
package fi.welnevik.domain;

import java.util.List;

public class ProgressPaging implements Paging {

    public List<ProgressItem> result;
    public Metadata metadata = null;

    @Override
    public List<ProgressItem> getResult() {
        return result;
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * Adds the items to the existing list in place, so result must already be non-null. The raw
     * List is added without a type check.
     */
    @Override
    public void append(List result) {
        this.result.addAll(result);
    }
}
