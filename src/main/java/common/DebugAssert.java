package common;

/** The older app's assertion: a false condition stops a debug build and is reported in a release one. */
public final class DebugAssert {

    private DebugAssert() {
    }

    public static void assertCondition(boolean condition) {
        if (condition) {
            return;
        }
        AssertionError error = new AssertionError("Assertion failed");
        if (DeviceUtils.isDebugBuild()) {
            throw error;
        }
        ErrorReporter.report(error);
    }
}
