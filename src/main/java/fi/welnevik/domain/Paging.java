/*
 * Contract for a paged result with an append operation, plus Metadata holding hit count, title and
 * sort options.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public interface Paging<T> {

    void append(List<T> list);
    List<T> getResult();
    Metadata getMetadata();

    class Metadata {
        public int numberOfHits;
        public String title;
        public List<SortOption> sortOptions = new ArrayList<>();
    }
}
