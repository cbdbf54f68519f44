/*
 * Models one promotion entry and its nested child entries, with enum constants matched to wire
 * strings through Gson serialized names. The getters for images, items and link text replace
 * missing values with empty ones, while the other getters return fields unchanged. The component
 * type selects which kind of promotion the entry is, and the position selects its placement. The
 * parent asset type and parent category id are not public and are filled in afterwards through
 * their setters.
 */
package fi.welnevik.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromoResult implements PromoItem {
    public ComponentType component;

    public long id;

    public List<Image> images;

    /**
     * Child entries of the same type, so promotions can nest to any depth.
     */
    public List<PromoResult> items;

    public String linkText;

    /**
     * Stays null until setParentAssetType is called.
     */
    private ProgramType parentAssetType;

    private long parentCategoryId;
    
    public String path;

    public Position position;

    public String subtitle;

    public Target target;

    public String text;

    public String title;

    public ComponentType getComponent() {
        return component;
    }

    public long getId() {
        return id;
    }

    /**
     * A missing list yields a fresh empty list on each call, so anything added to it is not kept
     * on this object.
     */
    public List<Image> getImages() {
        if (images != null) return images;
        return new ArrayList<>();
    }

    public List<PromoResult> getItems() {
        if (items != null) return items;
        return new ArrayList<>();
    }

    public String getLinkText() {
        return linkText != null ? linkText : "";
    }

    public ProgramType getParentAssetType() {
        return parentAssetType;
    }

    public long getParentCategoryId() {
        return parentCategoryId;
    }

    public String getPath() {
        return path;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Target getTarget() {
        return target;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCmorePromotionSupported() {
        return component != null && component == ComponentType.PROMOTION_CMORE;
    }

    public boolean isCounterPromotionSupported() {
        return component != null && component == ComponentType.COUNTER;
    }

    public boolean isLeadfamlyPromotionSupported() {
        return component != null && component == ComponentType.PROMOTION_LEADFAMLY;
    }

    /**
     * A missing position counts as bottom, so for every value of the two-constant enum, including
     * null, exactly one of isPositionBottom and isPositionTop is true.
     */
    public boolean isPositionBottom() {
        return this.position == null || this.position == Position.POSITION_BOTTOM;
    }

    public boolean isPositionTop() {
        return this.position != null && this.position == Position.POSITION_TOP;
    }

    public void setParentAssetType(ProgramType parentAssetType) {
        this.parentAssetType = parentAssetType;
    }

    public void setParentCategoryId(long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }


    private enum Position {
        @SerializedName("position-top")
        POSITION_TOP,
        @SerializedName("position-bottom")
        POSITION_BOTTOM,
    }

    /**
     * The three serialized names are the only wire strings that map to constants, and the
     * is...Supported checks compare against these constants.
     */
    public enum ComponentType {
        @SerializedName("episode-list-promotion-cmore")
        PROMOTION_CMORE,
        @SerializedName("promotion-list")
        PROMOTION_LEADFAMLY,
        @SerializedName("counter")
        COUNTER,
    }
}
