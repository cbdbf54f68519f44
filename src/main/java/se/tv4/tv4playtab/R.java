package se.tv4.tv4playtab;

public final class R {

    public static final class anim {
    }

    public static final class attr {
    }

    public static final class bool {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class font {
    }

    public static final class integer {
    }

    public static final class mipmap {
    }

    public static final class navigation {
    }

    public static final class plurals {
    }

    public static final class raw {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class xml {
    }

    public static final class styleable {
        public static final int[] pairAttrIdsA = {2130969902, 2130969903};
        public static final int[] pairAttrIdsB = {2130968785, 2130968786};
        public static final int[] septetAttrIds = {2130968636, 2130969703, 2130970065, 2130970066, 2130970067, 2130970068, 2130970257};
        public static final int[] sextetAttrIds = {2130969227, 2130969458, 2130969824, 2130969826, 2130970026, 2130970305};
        public static final int[] singleAttrIdsA = {2130968786};
        public static final int[] singleAttrIdsB = {2130969468};
        public static final int[] tridecetAttrIds = {2130969113, 2130969125, 2130969226, 2130969349, 2130969350, 2130969351, 2130969472, 2130969573, 2130969823, 2130969825, 2130969923, 2130970070, 2130970300};
        public static final int[] ParentalRatingView = fi.welnevik.R.styleable.ParentalRatingView;
        public static final int[] TV4BasicDescriptionCard = fi.welnevik.R.styleable.TV4BasicDescriptionCard;
        public static final int[] TV4FullDescriptionCard = fi.welnevik.R.styleable.TV4FullDescriptionCard;
        public static final int[] TV4Label = fi.welnevik.R.styleable.TV4Label;
        public static final int sextetAttrIds_list_dpad_scroll_speed = fi.welnevik.R.styleable.sextetAttrIds_list_dpad_scroll_speed;
        public static final int sextetAttrIds_list_item_size = fi.welnevik.R.styleable.sextetAttrIds_list_item_size;
        public static final int sextetAttrIds_list_item_spacing = fi.welnevik.R.styleable.sextetAttrIds_list_item_spacing;
        public static final int sextetAttrIds_list_item_spacing_vertical = fi.welnevik.R.styleable.sextetAttrIds_list_item_spacing_vertical;
        public static final int sextetAttrIds_list_item_width = fi.welnevik.R.styleable.sextetAttrIds_list_item_width;
        public static final int sextetAttrIds_snapToCenter = fi.welnevik.R.styleable.sextetAttrIds_snapToCenter;
        public static final int tridecetAttrIds_tridecetBasicView_firstItemBeginDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_firstItemBeginDistance;
        public static final int tridecetAttrIds_tridecetBasicView_headerBeginDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_headerBeginDistance;
        public static final int tridecetAttrIds_tridecetBasicView_headerFontSize = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_headerFontSize;
        public static final int tridecetAttrIds_tridecetBasicView_headerPerpendicularBeginDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_headerPerpendicularBeginDistance;
        public static final int tridecetAttrIds_tridecetBasicView_lastItemEndDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_lastItemEndDistance;
        public static final int tridecetAttrIds_tridecetBasicView_orientation = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_orientation;
        public static final int tridecetAttrIds_tridecetBasicView_perpendicularBeginDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_perpendicularBeginDistance;
        public static final int tridecetAttrIds_tridecetBasicView_perpendicularEndDistance = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_perpendicularEndDistance;
        public static final int tridecetAttrIds_tridecetBasicView_retainFocusOnOrientationLimit = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_retainFocusOnOrientationLimit;
        public static final int tridecetAttrIds_tridecetBasicView_spacing = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_spacing;
        public static final int tridecetAttrIds_tridecetBasicView_speed = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_speed;
        public static final int tridecetAttrIds_tridecetBasicView_subHeaderFontSize = fi.welnevik.R.styleable.tridecetAttrIds_tridecetBasicView_subHeaderFontSize;
        public static final int tridecetAttrIds_tridecetWatermarkView_useWaterMarkOnSelectedItem = fi.welnevik.R.styleable.tridecetAttrIds_tridecetWatermarkView_useWaterMarkOnSelectedItem;
    }

    public static final class animator {
    }

    public static final class array {
    }

    public static final class id {
    }

    public static final class layout {
    }

    public static final class menu {
    }
}
