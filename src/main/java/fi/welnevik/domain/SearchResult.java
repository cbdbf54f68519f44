/*
 * Holds the groups of a search response; a list getter returns a fresh empty list when its group
 * is missing.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    private List<Video> assets;

    private List<Category> categories;

    private List<Video> clips;

    private List<SearchPromo> promotions;

    public List<Video> getClips() {
        return clips == null ? new ArrayList<>() : clips;
    }

    public List<Category> getPrograms() {
        return categories == null ? new ArrayList<>() : categories;
    }

    public List<SearchPromo> getPromotions(boolean standAlonePromoEnabled) {
        // A list of more than three items is cut to its first three, and that view is stored back,
        // so later calls see only those three; a null list is returned as null.
        if (promotions != null && promotions.size() > 0 && promotions.size() > 3) {
            promotions = promotions.subList(0, 3);
        }

        return promotions;
    }

    public List<Video> getVideos() {
        return assets == null ? new ArrayList<>() : assets;
    }
}
