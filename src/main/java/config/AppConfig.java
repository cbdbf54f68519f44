package config;

import android.text.TextUtils;

import fi.welnevik.domain.ConfigItem;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import services.TrickPlayApi;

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

    public static ConfigItem getConfig() {
        return config;
    }

    /** The trick-play service at the configured URL; null when the configuration names none. */
    public static TrickPlayApi getTrickPlayApi() {
        String url = config.getTrickPlayUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(TrickPlayApi.class);
    }

    public static void setConfig(ConfigItem item) {
        config = item != null ? item : new ConfigItem();
    }
}
