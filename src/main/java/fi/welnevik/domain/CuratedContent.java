/*
 * Holds one block of curated content: its items, navigation targets, data sources, filter and
 * display theme, kept as a mutable object with public fields. The Parcel annotation makes it
 * parcelable, and the write and read code copies these fields in a fixed order. Theme values map
 * from JSON strings through Gson SerializedName, and each theme carries two flags, one for news
 * styling and one for direct video playback. Some getters substitute defaults for null fields, and
 * getUid builds a string key from the id and the item contents.
 */
package fi.welnevik.domain;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class CuratedContent {


    public long id;
    public String title;
    public CuratedType component;
    public DataSource dataSource;
    public List<CuratedItem> items;
    public Target target;
    public List<Target> targets;
    public TargetDataPath targetDataPath;
    public List<TargetDataPath> extraDataSources;
    public String filter;
    public CuratedTheme theme;
    public long reloadInterval;
    public boolean widgetUpdated;

    public DateTime updated;


    /**
     * Transient keeps userData out of the parcel, so it is null after a parcel round trip.
     */
    @Transient
    public Object userData;

    /**
     * DEFAULT has no SerializedName, so Gson matches it by its constant name; getTheme also
     * returns it when theme is null.
     */
    public enum CuratedTheme {

        @SerializedName("cmore")
        CMORE(false, false),
        @SerializedName("uutiset")
        UUTISET(true, true),
        @SerializedName("mtvuutiset")
        MTVUUTISET(true, true),
        @SerializedName("uutiset-no-asset-duration")
        UUTISET_NO_ASSET_DURATION(true, true),
        @SerializedName("uutiset-title-and-subtitle")
        UUTISET_TITLE_AND_SUBTITLE(true, true),
        @SerializedName("uutiset-ticker")
        UUTISET_TICKER(true, true),
        @SerializedName("sports")
        UUTISET_SPORTS(true, true),
        @SerializedName("text-below-image")
        TEXT_BELOW_IMAGE(false, false),
        @SerializedName("none")
        THEME_NONE(false, false),
        DEFAULT(false, false);

        private final boolean playVideoDirectly;
        private final boolean isNews;

        /**
         * The first argument is playVideoDirectly and the second isNews; for example, UUTISET sets
         * both to true and CMORE sets both to false.
         */
        CuratedTheme(boolean playVideoDirectly, boolean isNews) {
            this.playVideoDirectly = playVideoDirectly;
            this.isNews = isNews;
        }

        public boolean isNews() {
            return isNews;
        }

        public boolean isPlayVideoDirectly() {
            return playVideoDirectly;
        }
    }

    /**
     * A shallow copy of the fields assigned below: lists and nested objects are shared, so
     * changing the contents of clone.items also changes this object's items.
     */
    public CuratedContent copy() {
        CuratedContent clone = new CuratedContent();
        clone.id = id;
        clone.title = title;
        clone.component = component;
        clone.dataSource = dataSource;
        clone.items = items;
        clone.target = target;
        clone.targets = targets;
        clone.targetDataPath = targetDataPath;
        clone.filter = filter;
        clone.theme = theme;
        clone.widgetUpdated = widgetUpdated;
        clone.updated = updated;
        clone.extraDataSources = extraDataSources;

        return clone;
    }

    @NonNull
    public List<TargetDataPath> getExtraDataSources() {
        // Never null; when absent it returns the immutable empty list, so callers cannot add to
        // the result in that case.
        return extraDataSources == null ? Collections.<TargetDataPath>emptyList() : extraDataSources;
    }

    public String getFilter() {
        return filter;
    }

    public long getId() {
        return id;
    }

    public List<CuratedItem> getItems() {
        // When items is null, each call returns a new empty list that is not stored, so anything
        // added to it is lost.
        return items == null ? new ArrayList<CuratedItem>() : items;
    }

    public long getReloadInterval() {
        return reloadInterval;
    }

    public Target getTarget() {
        return target;
    }

    public List<Target> getTargets() {
        return targets;
    }

    public CuratedTheme getTheme() {
        // A null theme reads as DEFAULT, whose two flags are both false.
        return theme == null ? CuratedTheme.DEFAULT : theme;
    }

    public String getTitle() {
        return title;
    }

    public Object getUserData() {
        return userData;
    }

    public boolean isCmoreTheme() {
        // These checks read the field directly, so a null theme gives false rather than being
        // treated as DEFAULT.
        return theme != null && theme.equals(CuratedTheme.CMORE);
    }

    public boolean isEmbeddedPlayer() {
        return component == CuratedType.EMBEDDED_PLAYER;
    }

    public boolean isThemeNoneTheme() {
        return theme != null && theme.equals(CuratedTheme.THEME_NONE);
    }

    /**
     * Covers the six news-style constants, including UUTISET_SPORTS, whose JSON name is "sports";
     * each of them has isNews true.
     */
    public boolean isUutisetTheme() {
        return theme != null && (theme.equals(CuratedTheme.UUTISET)
                || theme.equals(CuratedTheme.UUTISET_NO_ASSET_DURATION)
                || theme.equals(CuratedTheme.UUTISET_TITLE_AND_SUBTITLE)
                || theme.equals(CuratedTheme.UUTISET_TICKER)
                || theme.equals(CuratedTheme.MTVUUTISET)
                || theme.equals(CuratedTheme.UUTISET_SPORTS));
    }

    /**
     * Appends the id, then for each item the value of item.assetId + item.categoryId, then the id
     * of each EPG video; for example, id 5 with no items gives "5".
     */
    public String getUid() {
        StringBuilder uidBuilder = new StringBuilder(id + "");
        if (items != null) {
            for (CuratedItem item : items) {
                uidBuilder.append(item.assetId + item.categoryId);

                if (item.epg != null) {
                    for (Video video : item.epg) {
                        uidBuilder.append(video.getId());
                    }
                }
            }
        }

        return uidBuilder.toString();
    }

    @Override
    public String toString() {
        // userData appears in this text even though it is not parceled.
        return "CuratedContent{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", component=" + component +
                ", dataSource=" + dataSource +
                ", items=" + items +
                ", target=" + target +
                ", targets=" + targets +
                ", targetDataPath=" + targetDataPath +
                ", filter='" + filter + '\'' +
                ", theme=" + theme +
                ", widgetUpdated=" + widgetUpdated +
                ", userData=" + userData +
                ", updated=" + updated +
                '}';
    }


}
