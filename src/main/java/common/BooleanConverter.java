package common;

/** The older app's boolean for JSON it builds by hand: the boxed value that JSONObject writes as true or false. */
public final class BooleanConverter {
    private BooleanConverter() {
    }

    public static Boolean toValue(boolean value) {
        return Boolean.valueOf(value);
    }
}
