package config;

import fi.welnevik.domain.ConfigItem;

/** The older app's configuration as last fetched; its defaults until a fetched one is set. */
public final class AppConfig {
    private static ConfigItem config = new ConfigItem();

    private AppConfig() {
    }

    public static ConfigItem get() {
        return config;
    }

    public static ConfigItem getInstance() {
        return config;
    }

    public static void setConfig(ConfigItem item) {
        config = item != null ? item : new ConfigItem();
    }
}
