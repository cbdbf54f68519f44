package config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import common.UserRepository;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.domain.ConfigItem;

import okhttp3.OkHttpClient;
import org.joda.time.DateTime;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import services.BaseApi;
import services.ChannelApi;
import services.ConfigApi;
import services.ContentApi;
import services.TrickPlayApi;
import services.UserApi;

/** The older app's configuration as last fetched; its defaults until a fetched one is set. */
public final class AppConfig {
    /** The environment the debug settings start from. */
    public static String defaultEnvironment = "prod";

    private static ConfigItem config = new ConfigItem();
    private static boolean loaded;
    private static OkHttpClient httpClient;
    /** The services' times: ISO-8601 text or epoch milliseconds. */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) ->
                    json.getAsJsonPrimitive().isNumber() ? new DateTime(json.getAsLong()) : DateTime.parse(json.getAsString()))
            .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (time, type, context) -> new JsonPrimitive(time.toString()))
            .create();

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

    /** True when the debug settings select the test environment. */
    public static boolean isTestEnvironment() {
        return "test".equals(android.preference.PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
                .getString("debug_env", defaultEnvironment));
    }

    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            // The account service hands out the session token in the Authorization header; each request sends it back.
            httpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = UserRepository.getToken();
                okhttp3.Request request = chain.request();
                okhttp3.Response response = chain.proceed(token == null ? request
                        : request.newBuilder().header("Authorization", token).build());
                String issued = response.header("Authorization");
                if (issued != null) {
                    UserRepository.setToken(issued);
                }
                return response;
            }).build();
        }
        return httpClient;
    }

    /** The configuration service: the app's settings' address, or its new-OVP one. */
    public static ConfigApi configApi(boolean newOvp) {
        return service(Application.getAppContext().getString(newOvp ? R.string.old_app_config_url_new_ovp : R.string.old_app_config_url), ConfigApi.class);
    }

    public static ChannelApi channelApi() {
        return service(config.getStaticMbApiUrl(), ChannelApi.class);
    }

    public static ContentApi contentApi() {
        return service(config.getVimondApiUrl(), ContentApi.class);
    }

    /** The content service on the new OVP, which also keeps viewing history and progress. */
    public static ContentApi newOvpApi() {
        return service(config.getDynamicMbApiUrl(), ContentApi.class);
    }

    public static BaseApi baseApi() {
        return service(config.getKatsomoServiceUrl(), BaseApi.class);
    }

    public static UserApi userApi() {
        return service(config.getKatsomoServiceUrl(), UserApi.class);
    }

    /** A service at the given URL; fails while the configuration that names the URL is not fetched. */
    private static <T> T service(String url, Class<T> type) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("the configuration names no URL for " + type.getSimpleName());
        }
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(httpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(type);
    }

    public static void setConfig(ConfigItem item) {
        config = item != null ? item : new ConfigItem();
        loaded = item != null;
    }

    /** True once a fetched configuration is set (not the defaults). */
    public static boolean isLoaded() {
        return loaded;
    }

    /** The configuration's defaults, for when none can be fetched. */
    public static ConfigItem getDefaultConfig() {
        return new ConfigItem();
    }
}
