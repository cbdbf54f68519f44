package services;

import fi.welnevik.domain.ConfigItem;

import retrofit2.http.GET;
import rx.Observable;

/** The older app's configuration service. */
public interface ConfigApi {
    @GET("config")
    Observable<ConfigItem> getConfig();
}
