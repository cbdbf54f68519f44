/*
 * Declares the channel service's GET endpoints for Retrofit as RxJava 1 Observables.
 */
package services;

import java.util.List;

import fi.welnevik.domain.Channel;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.ServiceMessage;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.domain.Video;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;
import rx.Observable;

/** The older app's channel service: channels, navigation paths and tree, EPG and service messages. */
public interface ChannelApi {
    @GET("channels")
    Observable<List<Channel>> getChannels();

    @GET("paths")
    Observable<List<PathItem>> getPathItems();

    @GET("tree")
    Observable<List<TreeItem>> getTreeItems();

    @GET("epg/{programCategoryId}")
    Observable<List<Video>> getEpgVideos(@Path("programCategoryId") long programCategoryId);

    @GET
    Observable<List<ServiceMessage>> getServiceMessages(@Url String url);
}
