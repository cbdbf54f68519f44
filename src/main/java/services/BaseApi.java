/*
 * Declares the account endpoints for Retrofit, each returning an RxJava 1 Observable and using a
 * path relative to the base URL the service is created with.
 */
package services;

import java.util.List;

import fi.welnevik.domain.Authentication;
import fi.welnevik.domain.Login;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.domain.ViewingHistoryAll;
import fi.welnevik.domain.ViewingHistoryEvent;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/** The older app's account service: sign-in, the user, its sub profile, playback rights and viewing history. */
public interface BaseApi {
    /**
     * Credentials go out as form fields, not as a JSON body.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Login> login(@Field("username") String username, @Field("password") String password, @Field("rememberMe") boolean rememberMe);

    @GET("login")
    Observable<Login> getLogin();

    @POST("logout")
    Observable<Void> logout(@Query("userId") String userId);

    @GET("authentication")
    Observable<Authentication> getAuthentication();

    /**
     * Result wraps success and failure alike, so HTTP errors and network failures arrive through
     * onNext, and the caller has to check which it got.
     */
    @GET("user")
    Observable<Result<User>> getUser();

    /**
     * A null userId cannot fill the path; Retrofit rejects it when building the request.
     */
    @DELETE("user/{userId}")
    Observable<Void> deleteUser(@Path("userId") Long userId);

    @GET("user/subprofile")
    Observable<UserSubProfile> getSubProfile();

    /**
     * Result<Void> has no body to read, so only the response itself, such as its status, or the
     * error tells the outcome.
     */
    @GET("account/check")
    Observable<Result<Void>> checkAccount(@Query("value") String value);

    @FormUrlEncoded
    @POST("account")
    Observable<Void> updateAccount(@Field("first") String first, @Field("second") String second);

    @GET("play/{asset}")
    Observable<Play> getPlay(@Path("asset") String assetText, @Query("protocol") String defaultFormat);

    @POST("viewinghistory")
    Observable<Void> sendViewingHistoryEvent(@Body ViewingHistoryEvent event);

    /**
     * These four viewing-history paths repeat ContentApi's; the base URL of each created service
     * decides which host answers.
     */
    @DELETE("viewinghistory/category/{categoryId}")
    Observable<Void> deleteViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/category/{categoryId}")
    Observable<List<ViewingHistoryAll>> getCategoryViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/category/{categoryId}/all")
    Observable<List<ViewingHistoryAll>> getFullViewingHistory(@Path("categoryId") long categoryId);

    @GET("viewinghistory/asset/{assetId}")
    Observable<ViewingHistoryAll> getViewingHistory(@Path("assetId") long assetId);
}
