/*
 * Collects curated items across pages by appending each batch to one list, with optional metadata.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public class DeferredPaging implements Paging {

    public Metadata metadata = null;

    public List<CuratedItem> result = new ArrayList<CuratedItem>();

    @Override
    public void append(List result) {
        this.result.addAll(result);
    }

    @Override
    public Metadata getMetadata() {
        return this.metadata;
    }

    @Override
    public List<CuratedItem> getResult() {
        return this.result;
    }

}
