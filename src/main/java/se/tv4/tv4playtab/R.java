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
