package fi.welnevik;

/** The build's constants that the code reads, as Android's build writes them: the manifest's version. */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;

    private BuildConfig() {
    }
}
