/*
 * Declares the signed-in user's HTTP calls for Retrofit. Each method pairs one verb with a
 * relative path, which is resolved against the base URL of the Retrofit instance that builds the
 * interface. Each method returns an RxJava 1 Observable that makes the request when it is
 * subscribed to. Most calls send the site as a "site" query parameter, but updateUser,
 * updateProperties, addFavorite, removeFavorite, setContentRating and sendPlaybackEvents send no
 * site.
 */
package services;

import java.util.List;

import fi.welnevik.domain.ContentRating;
import fi.welnevik.domain.CxScoreAnswer;
import fi.welnevik.domain.CxScoreClose;
import fi.welnevik.domain.CxScoreSurvey;
import fi.welnevik.domain.EditorialNotification;
import fi.welnevik.domain.FavoriteId;
import fi.welnevik.domain.PlaybackEvents;
import fi.welnevik.domain.Property;
import fi.welnevik.domain.PushSubscription;
import fi.welnevik.domain.UpdateSns;
import fi.welnevik.domain.User;
import fi.welnevik.domain.VideoCategoryPaging;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** The older app's signed-in user's service: profile, devices, favourites, follows, push subscriptions, ratings, surveys. */
public interface UserApi {
    /**
     * The body is a raw RequestBody, so the caller chooses its encoding and media type. The answer
     * is parsed back into a User.
     */
    @PUT("user")
    Observable<User> updateUser(@Body RequestBody user);

    /**
     * The whole list goes as the request body, serialized by the Retrofit converter.
     */
    @PUT("user/properties")
    Observable<Void> updateProperties(@Body List<Property> properties);

    /**
     * deviceId is put into the path, so Retrofit encodes it as one path segment.
     */
    @POST("devices/{deviceId}")
    Observable<Void> registerDevice(@Path("deviceId") String deviceId, @Query("site") String site);

    @GET("notifications/editorial")
    Observable<List<EditorialNotification>> getEditorialNotifications(@Query("site") String site);

    @GET("push/subscriptions")
    Observable<List<PushSubscription>> getPushSubscriptions(@Query("site") String site);

    /**
     * This path is under push/subscriptions, a different path from subscriptions/{category}, which
     * addSubscription and deleteSubscription use.
     */
    @DELETE("push/subscriptions/{categoryId}")
    Observable<Void> deletePushSubscription(@Path("categoryId") String categoryId, @Query("site") String site);

    @POST("subscriptions/{category}")
    Observable<Void> addSubscription(@Path("category") String category, @Query("site") String site);

    @DELETE("subscriptions/{category}")
    Observable<Void> deleteSubscription(@Path("category") String category, @Query("site") String site);

    /**
     * Both ids are boxed Longs, and Retrofit leaves out a query parameter whose value is null, so
     * either id can be omitted.
     */
    @GET("favorites/id")
    Observable<FavoriteId> getFavoriteId(@Query("category") Long categoryId, @Query("asset") Long assetId, @Query("site") String site);

    /**
     * size is a long and page is an int; both are sent as decimal text.
     */
    @GET("favorites")
    Observable<VideoCategoryPaging> getFavorites(@Query("size") long maxItems, @Query("page") int page, @Query("site") String site);

    @POST("favorites")
    Observable<Void> addFavorite(@Body FavoriteId favoriteId);

    /**
     * The ids go as query parameters, and a null id is omitted, as in getFavoriteId.
     */
    @DELETE("favorites")
    Observable<Void> removeFavorite(@Query("category") Long programCategoryId, @Query("asset") Long assetId);

    /**
     * follow and unfollow use the same path and differ only in the HTTP verb.
     */
    @POST("follows/{categoryId}")
    Observable<Void> follow(@Path("categoryId") long programCategoryId, @Query("site") String site);

    @DELETE("follows/{categoryId}")
    Observable<Void> unfollow(@Path("categoryId") long programCategoryId, @Query("site") String site);

    @GET("ratings/{categoryId}")
    Observable<ContentRating> getContentRating(@Path("categoryId") long categoryId, @Query("site") String site);

    @POST("ratings")
    Observable<Void> setContentRating(@Body ContentRating rating);

    @GET("cxscore")
    Observable<CxScoreSurvey> getCxScoreSurvey(@Query("site") String site);

    @POST("cxscore/answer")
    Observable<Void> sendCxScoreAnswer(@Body CxScoreAnswer answer, @Query("site") String site);

    @POST("cxscore/close")
    Observable<Void> sendCxScoreClose(@Body CxScoreClose close, @Query("site") String site);

    @POST("sns")
    Observable<Void> updateSns(@Body UpdateSns update, @Query("site") String site);

    /**
     * contentId is a String path segment, while the other ids in this interface are numbers.
     */
    @POST("playbackevents/{contentId}")
    Observable<Void> sendPlaybackEvents(@Path("contentId") String contentId, @Body PlaybackEvents events);
}
