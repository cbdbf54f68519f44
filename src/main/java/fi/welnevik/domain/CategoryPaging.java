/*
 * Holds one page of categories with its metadata; append adds another page's items to result,
 * which must already be non-null.
 */
package fi.welnevik.domain;

import java.util.List;

public class CategoryPaging implements Paging {

    public List<Category> result;
    public Paging.Metadata metadata = null;

    @Override
    public void append(List paging) {
        result.addAll(paging);
    }

    @Override
    public Paging.Metadata getMetadata() {
        return metadata;
    }

    @Override
    public List getResult() {
        return result;
    }
}
