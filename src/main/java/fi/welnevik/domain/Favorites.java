/*
 * Holds the list of favorite ids; the list is null until assigned.
 */
package fi.welnevik.domain;

import java.util.List;

public class Favorites {
    public List<FavoriteId> favorites;

    public List<FavoriteId> getFavorites() {
        return favorites;
    }
}
