/*
 * Models a genre with id, title and sub-genres, and orders genre lists for display. sortCorrectly
 * copies the list, sorts it by title ignoring case, then re-sorts with a comparator that places
 * titles matching a prefix pattern before or after the rest depending on whether a user is given,
 * and moves a fixed-id genre back.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Genre {
    public String id;
    public String title;
    public List<SubGenre> subGenres = new ArrayList<SubGenre>();

    public static List<Genre> sortCorrectly(final List<Genre> items, final User user) {
        List<Genre> sortedItems = new ArrayList<Genre>(items);
        // Collections.sort is stable, so the alphabetical order survives inside each group of the
        // second pass; titles must be non-null.
        Collections.sort(sortedItems, (o1, o2) -> o1.title.compareToIgnoreCase(o2.title));
        Collections.sort(sortedItems, (o1, o2) -> {
            boolean o1cmoreGenre = o1.title.toLowerCase().matches("cmore(.*)");
            boolean o2cmoreGenre = o2.title.toLowerCase().matches("cmore(.*)");

            // When o2 has this id, o1 is reported first, which moves that genre behind its
            // neighbours; ids must be non-null.
            if (o2.getId().equals("katsottavissa-ulkomailla")) {
                return -1;
            }

            if (o1cmoreGenre && !o2cmoreGenre) {
                // With no user, prefixed titles sort after the rest; with a user, before them.
                return user == null ? 1 : -1;
            } else if (o2cmoreGenre && !o1cmoreGenre) {
                return user != null ? 1 : -1;
            }
            return 0;
        });

        for (Genre genre : sortedItems) {
            // Sorts the caller's own sub-genre lists in place, since the copy above holds the same
            // Genre objects.
            Collections.sort(genre.getSubGenres(), (o1,o2) -> o1.title.compareToIgnoreCase(o2.title));
        }



        return sortedItems;
    }

    public String getId() {
        return id;
    }
    /**
     * Strips the marker word and any spaces after it, ignoring case.
     */
    public String getShortTitle() { return title.replaceAll("(?i)cmore *", ""); }
    public List<SubGenre> getSubGenres() {
        return subGenres;
    }
    public String getTitle() {
        return title;
    }
    public boolean isCmore() { return getTitle() != null && getTitle().toLowerCase().matches("(.*)cmore(.*)(.*)"); }
    public boolean isCmoreMovies() { return getTitle() != null && getTitle().toLowerCase().matches("(.*)cmore(.*)elokuvat(.*)"); }

    public void setId(String id) {
        this.id = id;
    }
    public void setSubGenres(List<SubGenre> subGenres) {
        this.subGenres = subGenres;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
