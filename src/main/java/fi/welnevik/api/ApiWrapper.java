/*
 * Wraps the app's HTTP API clients, reached through AppConfig, in RxJava 1 Observables, and moves
 * most requests onto the io scheduler. Many methods first read the stored user from UserRepository
 * and send nothing when no user is present. Other methods use the config's useNewOVP feature flag
 * to choose between the new OVP client and the older clients. The viewing-history methods find the
 * newest watched episode of a category, or fall back to a category video chosen by a
 * NotFoundPolicy, and adjust playback positions before reporting progress. Several reporting calls
 * subscribe internally and swallow errors, so their callers get no result and no failure.
 */
package fi.welnevik.api;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import fi.welnevik.Application;
import fi.welnevik.domain.AdobeAnalytics;
import fi.welnevik.domain.Authentication;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.CategoryPaging;
import fi.welnevik.domain.Channel;
import fi.welnevik.domain.ConfigItem;
import fi.welnevik.domain.ContentRating;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.CxScoreAnswer;
import fi.welnevik.domain.CxScoreClose;
import fi.welnevik.domain.CxScoreSurvey;
import fi.welnevik.domain.DeferredPaging;
import fi.welnevik.domain.EditorialNotification;
import fi.welnevik.domain.FavoriteId;
import fi.welnevik.domain.Login;
import fi.welnevik.domain.MixedContentPaging;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.PlaybackEvents;
import fi.welnevik.domain.ProgressItem;
import fi.welnevik.domain.ProgressPaging;
import fi.welnevik.domain.Promo;
import fi.welnevik.domain.Property;
import fi.welnevik.domain.PushSubscription;
import fi.welnevik.domain.Rating;
import fi.welnevik.domain.SearchResult;
import fi.welnevik.domain.ServiceMessage;
import fi.welnevik.domain.Stream;
import fi.welnevik.domain.StreamRule;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.domain.UpdateSns;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoCategoryPaging;
import fi.welnevik.domain.VideoContentPaging;
import fi.welnevik.domain.VideoObject;
import fi.welnevik.domain.VideoPaging;
import fi.welnevik.domain.ViewingHistory;
import fi.welnevik.domain.ViewingHistoryAll;
import fi.welnevik.domain.ViewingHistoryEvent;
import fi.welnevik.errors.LoginFailedException;
import fi.welnevik.errors.UserDeletedException;
import fi.welnevik.errors.UserNotConfirmedException;
import fi.welnevik.util.PushSubscriptionRepository;
import fi.welnevik.util.UserSerializer;

import common.NullableUtils;
import common.UserRepository;
import common.DeviceUtils;

import services.ContentApi;
import config.AppConfig;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Static helpers that wrap the API clients into Observables.
 */
public class ApiWrapper {

    /**
     * Fetches the list of channels
     *
     * @return list of channels
     */
    public static Observable<List<Channel>> fetchChannels() {
        // subscribeOn(io) runs the subscription, and so the request, on the io pool. Items then
        // arrive on an io thread unless the caller adds observeOn; the same pattern repeats
        // through the class.
        return AppConfig.channelApi().getChannels()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the path items
     */
    public static Observable<List<PathItem>> fetchPathItems() {
        return AppConfig.channelApi().getPathItems()
                .subscribeOn(Schedulers.io());
    }


    /**
     * fetches all tree items
     */
    public static Observable<List<TreeItem>> fetchTreeItems() {
        return AppConfig.channelApi().getTreeItems()
                .subscribeOn(Schedulers.io());
    }


    /**
     * Fetch Config from the selected environment; when new-ovp is enabled there, the config is fetched again with new-ovp
     */
    public static Observable<ConfigItem> fetchConfig() {
        // Reads the debug environment choice from default shared preferences each time it is
        // called, so changing the preference takes effect on the next fetch.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
        // Only the exact value "v4" selects the production-test config endpoint; a missing
        // preference defaults to "v3" and, like any other value, gives the regular endpoint.
        boolean productionTest = "v4".equals(prefs.getString("debug_env_version", "v3"));

        return AppConfig.configApi(productionTest).getConfig()
                .subscribeOn(Schedulers.io())
                .switchMap(config -> {
                    // A regular config whose features turn on useNewOVP is replaced by a second
                    // fetch from configApi(true). Null features count as the flag being off. When
                    // productionTest is already true, the first config is emitted as is, which
                    // avoids fetching the same endpoint twice.
                    if(!productionTest && config.getFeatures()!=null && config.getFeatures().useNewOVP){
                        // new ovp enabled, use the new ovp config
                        return AppConfig.configApi(true).getConfig()
                                .subscribeOn(Schedulers.io());
                    }else{
                        return Observable.just(config);
                    }
                });
    }

    public static Observable<Void> logoutSession(String userId) {
        return AppConfig.baseApi().logout(userId)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Video> fetchVideo(long assetId) {
        return AppConfig.contentApi().getVideo(assetId, true)
                .subscribeOn(Schedulers.io());
    }



    /**
     * Emits a single null Video, with no request, for a null or empty push id, so subscribers must
     * accept a null item.
     */
    public static Observable<Video> fetchVideoByPushId(String pushId) {
        if (TextUtils.isEmpty(pushId))
            return Observable.just(null);

        // Reads the features of the currently loaded config, so a config with features must
        // already be loaded when this is called.
        boolean useNewOVP = AppConfig.getConfig().getFeatures().useNewOVP;

        // select key
        String assetIdentifier;
        // The search key prefix depends on the backend: push id "abc" becomes "asset-push-id:abc"
        // with the new OVP and "ASSET_PUSH_ID_text:abc" otherwise.
        if (useNewOVP) {
            assetIdentifier = "asset-push-id:" + pushId;
        } else {
            assetIdentifier = "ASSET_PUSH_ID_text:" + pushId;
        }

        // True only on a debug build whose "debug_env" preference equals "test"; an unset
        // preference falls back to AppConfig.defaultEnvironment.
        boolean testDevice = DeviceUtils.isDebugBuild() &&
                "test".equals(PreferenceManager.getDefaultSharedPreferences(Application.getAppContext()).getString("debug_env", AppConfig.defaultEnvironment));

        // select subsite
        String subsite;
        // Three outcomes: new OVP on a non-test device, new OVP on a test device, and the old OVP
        // on any device, each with its own subsite value.
        if (useNewOVP && !testDevice) {
            subsite = "1423";
        } else {
            if (testDevice && useNewOVP) {
                // use ovp-staging if using new ovp
                subsite = "1007";
            } else {
                // old ovp
                subsite = "33";
            }
        }

        // firstVideo reduces the paging to its first result or null, and any request error also
        // becomes a null Video, so this Observable reports failures as null rather than as errors.
        // No subscribeOn is applied here, so the thread is the subscriber's own unless the client
        // schedules the call.
        return AppConfig.contentApi().searchAssets(subsite, 1, assetIdentifier)
                .map(ApiWrapper::firstVideo)
                .onErrorReturn(ApiWrapper::nullVideoOnError);
    }

    /**
     * Drops the error so that a failed push lookup looks the same as not found.
     */
    private static Video nullVideoOnError(Throwable throwable) {
        return null;
    }

    /**
     * Updates the user
     *
     * @return an Observable with the updated user object
     */
    public static Observable<User> updateUser(User user) {
        // serializeNulls writes null fields as explicit JSON nulls, and UserSerializer decides the
        // JSON shape of the User.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(User.class, new UserSerializer())
                .create();

        // getAsJsonObject requires the serializer to produce a JSON object; any other element type
        // makes Gson throw here, before an Observable exists.
        JsonObject userJsonObject = gson.toJsonTree(user).getAsJsonObject();
        // Adds the fixed site string as "site"; JsonObject.add replaces any "site" member the
        // serializer already wrote.
        userJsonObject.add("site", gson.toJsonTree("katsomo", String.class));

        String userJson = gson.toJson(userJsonObject);
        // The body is built eagerly at call time, so the request sends the user as it was when
        // updateUser was called, not when the Observable is subscribed.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), userJson);

        // Observable.create defers the request: each subscription to the returned Observable
        // starts its own updateUser request on the io pool.
        return Observable.create(subscriber -> {
                    AppConfig
                            .userApi()
                            .updateUser(body)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<User>() {
                                           @Override
                                           public void call(User user) {
                                               // Forwards the server's updated user, then completes
                                               // the outer Observable.
                                               subscriber.onNext(user);
                                               subscriber.onCompleted();
                                           }
                                       },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Errors pass through User.getError first, so
                                            // subscribers receive that converted error instead of
                                            // the raw HTTP or network failure.
                                            subscriber.onError(User.getError(throwable));
                                        }
                                    });

                }
        );
    }


    /**
     * Logs in and fetches user information
     *
     * @param username
     * @param password
     * @return an Observable with the user object
     */
    public static Observable<User> loginAndFetchUser(String username, String password) {
        // The login response is checked in doOnNext; an exception thrown there becomes onError and
        // stops the chain before the user fetch. On success, switchMap replaces the login with the
        // user from fetchCurrentUser, which also stores that user in UserRepository.
        return AppConfig
                .baseApi()
                .login(username, password, true)
                .doOnNext(ApiWrapper::checkLoginAuthorized)
                .switchMap((Login login) -> fetchUserAfterLogin(login))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The Login value is not read; login only has to succeed before the user fetch starts.
     */
    private static Observable fetchUserAfterLogin(Login login) {
        return fetchCurrentUser();
    }

    /**
     * Switches a Login result to an error if it's unauthorized
     */
    private static void checkLoginAuthorized(Login login) {
        // Throwing inside the doOnNext callback is how an unauthorized login is turned into an
        // onError carrying the login response.
        if (!login.isAuthorized()) {
            throw new LoginFailedException(login.getResponse());
        }
    }

    /**
     * Errors are logged and replaced by a null item, so subscribers always see success whether or
     * not the server accepted the change.
     */
    public static Observable<Void> updateAccount(@NonNull String first, @NonNull String second) {
        return AppConfig.baseApi().updateAccount(first, second)
                .onErrorReturn(ApiWrapper::logAndIgnoreError)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Logs the full stack trace under the app name tag and returns null as the Void value that
     * onErrorReturn emits.
     */
    private static Void logAndIgnoreError(Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
        return null;
    }

    public static Observable<Authentication> fetchAuthentication(boolean refresh) {
        return AppConfig.baseApi().getAuthentication()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits true when the check responds with 200 or 401
     */
    public static Observable<Boolean> checkAccount(String value) {
        // The client returns a Result, which holds either an HTTP response or a network error, so
        // HTTP error codes reach the map step instead of becoming onError.
        return AppConfig.baseApi().checkAccount(value)
                .map(ApiWrapper::isAcceptedStatus)
                .subscribeOn(Schedulers.io());
    }

    private static Boolean isAcceptedStatus(Result result) {
        // A null response means a network failure and gives false. Examples: 200 gives true, 401
        // gives true, 404 gives false, 500 gives false.
        return result.response() != null && (result.response().code() == 401 || result.response().code() == 200);
    }

    public static Observable<Void> registerDevice(@NonNull String deviceId) {
        // Sends the device id together with the fixed site string that every user-service call in
        // this class passes.
        return AppConfig.userApi().registerDevice(deviceId, "katsomo")
                .subscribeOn(Schedulers.io());
    }

    public static Observable<List<EditorialNotification>> fetchEditorialNotifications() {
        // Any error becomes a single null list, so subscribers must handle null as well as an
        // empty list.
        return AppConfig.userApi()
                .getEditorialNotifications("katsomo")
                .onErrorReturn(it -> null)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<List<PushSubscription>> fetchPushSubscriptions() {
        return AppConfig.userApi().getPushSubscriptions("katsomo")
                .subscribeOn(Schedulers.io());
    }

    public static Observable<SearchResult> searchVideos(String search, long maxItems, String sortOrder) {
        return AppConfig.contentApi()
                .search(search, maxItems, sortOrder)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Finds the episode to offer for a category. Categories that ignore the current episode use
     * the newest live video; all others use the user's newest viewing-history event. Both paths
     * fall back to fetchFallbackVideo.
     */
    public static Observable<Video> fetchLatestEpisode(Category category, boolean useFavourite, NotFoundPolicy notFoundPolicy) {
        final long categoryId = category.getId();

        // An error in the live lookup is logged and turned into null, and null leads to the
        // fallback, so an error and "nothing found" are handled the same way.
        if (category.ignoreCurrentEpisode()) {
            return fetchLatestLiveVideo(category)
                    .onErrorReturn((Throwable it) -> {
                        Log.e(Application.appName, "Latest live retrieval error", it);
                        // error is solved as null
                        return null;
                    })
                    .flatMap((Video video) -> {
                        // null video means not found
                        if (video == null)
                            return fetchFallbackVideo(categoryId, notFoundPolicy);
                        else
                            return Observable.just(video);
                    });
        } else {

            // With useFavourite the categoryId is also passed as the asset id, and the favourite
            // branch then reads the category's groups. Without it the asset id is 0L, so the
            // non-favourite branch uses categoryId itself. showAll is true, so the favourite
            // branch requests the full history of each group.
            return fetchUserViewingHistory(categoryId, useFavourite ? categoryId : 0L, useFavourite, true)
                    .flatMap((List<ViewingHistoryAll> historyEntries) -> {
                        if (historyEntries != null) {
                            // find the newest event
                            DateTime newest = new DateTime(0); // epoch
                            ViewingHistory latestEvent = null;
                            boolean latestIsProgress = false;
                            for (ViewingHistoryAll v : historyEntries) {
                                // Checks each entry's completed time, then its progress date,
                                // against the running maximum, using strictly greater. Example:
                                // completed at 10:00 and progress at 10:05 in the same entry gives
                                // progress with latestIsProgress true; equal times keep the
                                // completed event.
                                if (v.completed != null && v.completed.updateTime.compareTo(newest) > 0) {
                                    newest = v.completed.updateTime;
                                    latestEvent = v;
                                    latestIsProgress = false;
                                }
                                if (v.progress != null && v.progress.date.compareTo(newest) > 0) {
                                    newest = v.progress.date;
                                    latestEvent = v;
                                    latestIsProgress = true;
                                }
                            }

                            // newest event found by assetId, so fetch video
                            if (latestEvent != null) {
                                // A progress event loads the video through fetchVideoWithHistory
                                // so the history needed for resuming is attached. A completed
                                // event loads the plain video. flatMap(Observable::just) passes
                                // each video on unchanged.
                                if (latestIsProgress) {
                                    return fetchVideoWithHistory(latestEvent.assetId, true)
                                            .flatMap(Observable::just);
                                } else
                                    return AppConfig.contentApi()
                                            .getVideo(latestEvent.assetId, true)
                                            .flatMap(Observable::just);
                            }
                        }

                        // Reached for a null history list or when no event was found.
                        return fetchFallbackVideo(categoryId, notFoundPolicy);
                    })
                    .onErrorResumeNext((Throwable throwable) -> {
                        // Errors from the history fetch or the video fetch also lead to the
                        // fallback; only errors from the fallback itself reach subscribers.
                        return fetchFallbackVideo(categoryId, notFoundPolicy);
                    })
                    .subscribeOn(Schedulers.io());
        }
    }

    private static Observable<Video> fetchLatestLiveVideo(Category category) {
        // Uses the category's groups when there are any, otherwise the category alone. flatMap
        // requests every group concurrently, so the order of the collected videos is not fixed
        // before NullableUtils.latest reduces them to one.
        return Observable
                .from((category.getGroups() != null && !category.getGroups().isEmpty()) ? category.getGroups() : Collections.singletonList(category))
                .flatMap((Category it) -> fetchFirstCategoryPage(it))
                .flatMap((VideoPaging page) -> videosFromPaging(page)
                ).toList()
                .map(ApiWrapper::pickLatestVideo);
    }

    private static Video pickLatestVideo(List<Video> videos) {
        return NullableUtils.latest(videos);
    }

    private static Observable<Video> videosFromPaging(VideoPaging videoPaging) {
        // A page with a null result adds nothing, and null entries are dropped before the videos
        // are merged.
        return (videoPaging.getResult() == null) ?
                Observable.empty() :
                Observable.from(NullableUtils.withoutNulls(videoPaging.getResult()));
    }


    private static Observable<VideoPaging> fetchFirstCategoryPage(Category it) {
        // take(1) limits each category to one page of 20 starting at 0, so the toList in
        // fetchLatestLiveVideo can complete.
        return fetchVideosPage(it.getId(), 20, 0).take(1);
    }


    /**
     * Fallback finder - which can be configured with a find policy so user gets always a video
     *
     * @param policy          used policy dictates which video is used as a fallback
     */
    private static Observable<Video> fetchFallbackVideo(long categoryId, @Nullable NotFoundPolicy policy) {
        // NONE emits a single null with no request. A null policy is not NONE and continues like
        // the default case.
        if (policy == NotFoundPolicy.NONE)
            return Observable.just(null);

        return fetchCategory(categoryId)
                .switchMap((Category category) -> {
                    final String sort;
                    final Category source;

                    // Picks the source category and the sort from the policy. For groups [A, B,
                    // C]: FIRST gives A with "default", LAST gives C with "newestFirst", TYPE
                    // gives A with a sort based on A's kind. The default case and a null policy
                    // give A with no sort. A category without groups is used as its own source.
                    if (policy != null) {
                        switch (policy) {
                            case FIRST:
                                sort = "default";
                                source = (category.getGroups().size() > 0) ? category.getGroups().get(0) : category;
                                break;
                            case LAST:
                                sort = "newestFirst";
                                List<Category> categories = category.getGroups();
                                source = (categories.size() > 0) ?
                                        categories.get(categories.size() - 1) :
                                        category;
                                break;
                            case TYPE:
                                source = (category.getGroups().size() > 0) ? category.getGroups().get(0) : category;

                                // For TYPE the checks run in this order, so ignoreCurrentEpisode
                                // wins even for a continuous or seasons category, and continuous
                                // wins over seasons.
                                if (source.ignoreCurrentEpisode())
                                    sort = null;
                                else if (source.isContinuous()) {
                                    sort = "newestFirst";
                                } else if (source.isSeasons()) {
                                    sort = "episodesAscending";
                                } else {
                                    sort = null;
                                }
                                break;
                            default:
                                sort = null;
                                source = (category.getGroups().size() > 0) ? category.getGroups().get(0) : category;
                                break;
                        }
                    } else {
                        sort = null;
                        source = (category.getGroups().size() > 0) ? category.getGroups().get(0) : category;
                    }

                    // Requests the first page of 20 videos of the chosen source with the chosen
                    // sort; null means no sort value is sent to the client.
                    return fetchVideoPageForCategory(source.getId(), 20, 0, sort);
                })
                .flatMapIterable(VideoPaging::getResult)
                .filter((Video video) -> {
                    // Keeps only non-null videos whose live broadcast time is set and already in
                    // the past. firstOrDefault(null) then emits the first such video, or a single
                    // null when the page has none.
                    return (video != null && video.getLiveBroadcastTime() != null && video.getLiveBroadcastTime().isBeforeNow());
                }).firstOrDefault(null)
                .doOnNext((Video video) -> {
                    if (video != null) {
                        // Marks the chosen video as the default episode before subscribers receive
                        // it.
                        video.setIsDefaultEpisode(true);
                    }
                });
    }

    /***
     * Checks whether the adjusted playback position is at the end
     */
    public static boolean isPlaybackAtEnd(Video video, long lastProgress, long duration, boolean isCast) {
        // Uses the adjusted position only for a non-cast, resumable, non-channel video with
        // positive progress and duration. Everything else is compared raw, and only exact equality
        // counts. Example with a 10-minute duration of 600000: progress 580000 is past 95% and
        // becomes 600000, giving true; progress 500000 becomes 497000, giving false.
        long progress;
        if (video == null) {
            progress = lastProgress;
        } else if (isCast) {
            progress = lastProgress;
        } else if (video.isResumable() && !video.isChannel() && lastProgress > 0 && duration > 0) {
            progress = adjustResumePosition(video, lastProgress, duration); // simulate event input
        } else {
            progress = lastProgress;
        }

        return progress == duration;
    }

    /**
     * Update the playback history for video
     */
    public static void reportPlaybackHistory(Video video, long lastProgress, boolean isCast) {
        // lastProgress stands in for both progress and duration, both in the check and in the
        // event, so the duration condition only repeats progress > 0. The request is sent in the
        // background and its errors are ignored.
        if (shouldReportHistory(video, lastProgress, lastProgress, isCast)) {
            AppConfig
                    .baseApi()
                    .sendViewingHistoryEvent(new ViewingHistoryEvent(video, lastProgress, lastProgress))
                    .onErrorReturn(ApiWrapper::ignoreHistoryError)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    private static boolean shouldReportHistory(Video video, long progress, long duration, boolean isCast) {
        // Excludes live streams and channels as well as cast playback. saveWatchProgress uses this
        // result to set a flag on its event.
        return (
                video != null &&
                        !isCast &&
                        video.isResumable() &&
                        !video.isStreamingLive() &&
                        !video.isChannel() &&
                        progress > 0 && duration > 0
        );
    }

    /**
     * Sends a viewing event with progress 1 for the video
     */
    public static Observable<Void> reportViewingEvent(Video video, long lastProgress, boolean isCast) {
        // Progress is fixed at 1, so the progress condition always holds and lastProgress acts as
        // the duration. Nothing is sent until the caller subscribes; when the check fails, a
        // single null is emitted.
        if (shouldReportHistory(video, 1, lastProgress, isCast)) {
            return AppConfig
                    .baseApi()
                    .sendViewingHistoryEvent(new ViewingHistoryEvent(video, 1, lastProgress))
                    .onErrorReturn(ApiWrapper::ignoreEventError)
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.just(null);
    }


    // always success
    private static Void ignoreEventError(Throwable it) {
        return null;
    }

    private static Void ignoreHistoryError(Throwable it) {
        return null;
    }

    /**
     * Update the playback progress for video with adjusting rules applied
     *
     * @return whether the adjusted progress is at the end position
     */
    public static boolean saveWatchProgress(Video video, long lastProgress, long duration, StreamRule rule, boolean isCast) {
        // Progress is saved only for non-cast, resumable, non-channel videos with positive
        // progress and a duration of at least 300000 ms. Otherwise nothing is sent and the raw
        // progress is compared with the duration.
        final long progress;
        if (video != null && !isCast && video.isResumable() && !video.isChannel()
                && lastProgress > 0 && duration >= 5 * 60 * 1000L) { // must be at least 5min
            progress = adjustResumePosition(video, lastProgress, duration); // simulate event input
            // The gate already guarantees a non-null video, no cast, resumable, non-channel and
            // positive values, and the adjusted progress stays positive. The negated
            // shouldReportHistory flag passed here is therefore true exactly when the video is
            // streaming live.
            AppConfig.baseApi()
                    .sendViewingHistoryEvent(new ViewingHistoryEvent(video, progress, duration, rule, !shouldReportHistory(video, progress, duration, isCast)))
                    .onErrorReturn(ApiWrapper::ignoreProgressError)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        } else {
            progress = lastProgress;
        }

        // return if at end
        return progress == duration;
    }

    private static Void ignoreProgressError(Throwable it) {
        return null;
    }

    /**
     * Modify the user progress event based on player duration
     */
    public static long adjustResumePosition(Video video, long itemPosition, long itemDuration) {
        // Positions and durations are in milliseconds.
        long justPosition;

        // check for valid duration and saved position
        if (itemDuration < 5 * 60 * 1000L) { // must be at least 5min
            // Any item shorter than 300000 ms is treated as finished, whatever the position.
            justPosition = itemDuration;
        } else {
            // if position is at 95% go to end
            if (itemPosition > itemDuration * 0.95) {
                // Strictly greater than 95%. Example with duration 1200000: position 1150000
                // exceeds 1140000 and jumps to 1200000, while exactly 1140000 does not.
                justPosition = itemDuration;
            } else {
                // Moves the position back 3000 ms once it is past 3000 ms. Example: 600000 becomes
                // 597000; 2000 and 3000 stay unchanged, so the result never goes below zero.
                if (itemPosition > 3000) {
                    // take away 3 seconds from user position
                    justPosition = itemPosition - 3000;
                } else {
                    justPosition = itemPosition;
                }
            }
        }


        return justPosition;
    }

    public static Observable<Void> deleteViewingHistory(long categoryId) {
        // The useNewOVP flag of the loaded config chooses the backend at call time.
        return (AppConfig.getConfig().getFeatures().useNewOVP ? AppConfig.newOvpApi().deleteViewingHistory(categoryId) : AppConfig.baseApi().deleteViewingHistory(categoryId))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetch viewing history for specific category with children or all based on state
     *
     * @param showAll shows all (here for favourites)
     */
    public static Observable<List<ViewingHistoryAll>> fetchUserViewingHistory(long categoryId, long assetId, boolean useFavourite, boolean showAll) {
        // take(1) reads the stored user once, so one history request chain runs per subscription.
        return UserRepository.observeCurrentUser()
                .take(1)
                .flatMap((User user) -> fetchViewingHistoryForUser(useFavourite, categoryId, showAll, assetId, user));
    }

    /**
     * Returns a new empty list so that a failed favourite-history lookup reads as "no history".
     */
    private static List fallbackEmptyViewingHistory(Throwable it) {
        // on error return nothing
        return new ArrayList<>();
    }

    /**
     * Errors are logged and replaced by an empty list, so the single-id path never errors from the
     * request.
     */
    private static Observable<List<ViewingHistoryAll>> fetchCategoryHistoryForId(Long cId) {
        return fetchViewingHistoryForCategory(cId)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(it -> viewingHistoryErrorFallback(it));
    }

    private static List viewingHistoryErrorFallback(Throwable it) {
        Log.e(Application.appName, "Viewing history error", it);

        // on error return nothing
        return new ArrayList();
    }

    /**
     * Zero means "no id": filtering it out leaves the chain with no request, and toList then emits
     * an empty list.
     */
    private static Boolean isNonZeroId(Long categoryId) {
        return (categoryId != 0L);
    }

    private static Observable<List<ViewingHistoryAll>> fetchViewingHistoryForCategory(long cId) {
        return AppConfig.getConfig().getFeatures().useNewOVP ? AppConfig.newOvpApi().getCategoryViewingHistory(cId) : AppConfig.baseApi().getCategoryViewingHistory(cId);
    }

    private static Observable<List<ViewingHistoryAll>> fetchCategoryHistory(boolean showAll, Category c) {
        final long cId = c.getId();

        // showAll asks for the full history list, otherwise the category's own history. Each
        // group's error becomes an empty list, so one failing group does not end the concatenation
        // of the others.
        if (showAll) {
            return fetchCategoryHistoryList(cId)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(it -> fallbackEmptyCategoryList(it));
        } else {
            return fetchViewingHistoryForCategory(cId)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(it -> fallbackEmptyHistoryList(it));
        }
    }

    private static List fallbackEmptyHistoryList(Throwable it) {
        return new ArrayList();
    }

    private static List fallbackEmptyCategoryList(Throwable it) {
        return new ArrayList<ViewingHistoryAll>();
    }

    private static Iterable<Category> asIterable(List<Category> categories) {
        return categories;
    }

    private static List<Category> categoryGroupsOrSelf(Category category) {
        // Wraps a category that has no groups in a one-item list, so the history lookup always
        // iterates categories.
        if (category.getGroups().isEmpty()) {
            final List<Category> list = new ArrayList<Category>();
            list.add(category);

            return list;
        } else
            return category.getGroups();
    }

    private static Observable<List<ViewingHistoryAll>> fetchCategoryHistoryList(long cId) {
        // The same flag switch as deleteViewingHistory, applied to the full history of a category.
        return AppConfig.getConfig().getFeatures().useNewOVP ? AppConfig.newOvpApi().getFullViewingHistory(cId) : AppConfig.baseApi().getFullViewingHistory(cId);
    }

    private static Observable<ViewingHistoryAll> fetchViewingHistoryAll(long vId) {
        // The single-entry lookup used by fetchHistoryForUser, chosen by the useNewOVP flag.
        return AppConfig.getConfig().getFeatures().useNewOVP ? AppConfig.newOvpApi().getViewingHistory(vId) : AppConfig.baseApi().getViewingHistory(vId);
    }

    public static Observable<ContentRating> fetchContentRating(long categoryId) {
        // flatMap runs for each user value that UserRepository.observeUser() emits, with no
        // take(1), so each value can start a new request. A null user gives null, and request
        // errors also give null.
        return UserRepository
                .observeUser()
                .flatMap((User user) -> {
                    if (user != null) {
                        return AppConfig.userApi().getContentRating(categoryId, "katsomo")
                                .onErrorReturn(ApiWrapper::nullRatingOnError)
                                .subscribeOn(Schedulers.io());
                    } else
                        return Observable.just(null);
                });
    }

    /**
     * Fetches the favourite ID from the subscriptions
     * - either asset or category
     */
    public static Observable<FavoriteId> fetchFavoriteIdForCategory(Long categoryId) {
        // Passes a null asset id, so the lookup is by category only.
        return fetchFavoriteId(categoryId, null);
    }

    private static Observable<FavoriteId> fetchFavoriteId(Long categoryId, Long assetId) {
        return UserRepository
                .observeUser()
                .flatMap((User user) -> {
                    if (user != null) {
                        // Sends the fixed site string with the category and asset ids; errors
                        // become a null FavoriteId, the same result as having no user.
                        return AppConfig.userApi().getFavoriteId(categoryId, assetId, "katsomo")
                                .onErrorReturn(ApiWrapper::nullFavoriteOnError)
                                .subscribeOn(Schedulers.io());
                    } else
                        return Observable.just(null);
                });
    }

    /**
     * Sets the favourite state of a program category
     */
    public static Observable<Void> setFavoriteForUser(long programCatId, boolean isFavorite) {
        // take(1) uses the stored user once, so one follow or unfollow is sent per subscription.
        return UserRepository
                .observeUser()
                .take(1)
                .flatMap((User user) -> {
                    return toggleFavorite(isFavorite, programCatId, user);
                });
    }

    private static Observable<Void> toggleFavorite(boolean isFavorite, long programCatId, User user) {
        // With no user the result completes without emitting, which differs from the null items
        // emitted by the fetch methods.
        if (user != null) {
            if (isFavorite) {
                return AppConfig.userApi().follow(programCatId, "katsomo").subscribeOn(Schedulers.io());
            } else
                return AppConfig.userApi().unfollow(programCatId, "katsomo").subscribeOn(Schedulers.io());

        } else
            return Observable.empty();
    }

    /** One page (from 0) of the signed-in user's favourite programmes. */
    public static Observable<VideoCategoryPaging> getFavorites(long maxItems, int page) {
        return AppConfig.userApi().getFavorites(maxItems, page, "katsomo")
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Void> addFavorite(Long programCategoryId, Long assetId) {
        // Resolves the user for each emission of observeUser and adds the favourite for that user.
        return UserRepository.observeUser()
                .flatMap((User user) -> addFavoriteForUser(programCategoryId, assetId, user));
    }

    private static Observable addFavoriteForUser(Long programCategoryId, Long assetId, User user) {

        if (user != null) {
            // The favourite carries both the program category and the asset id, plus the fixed
            // site string.
            FavoriteId favoriteId = new FavoriteId();
            favoriteId.setProgramCategoryId(programCategoryId);
            favoriteId.setAssetId(assetId);
            favoriteId.setSite("katsomo");

            Observable<Void> add = AppConfig.userApi()
                    .addFavorite(favoriteId)
                    .subscribeOn(Schedulers.io());

            // The push setting is read when the user arrives, not when addFavorite is called. When
            // it is on, a successful add is followed by a follow of the program category through
            // setFavoriteForUser.
            if (PushSubscriptionRepository.isSubscribeToFavoritesEnabled()) {

                return add.flatMap((Void avoid) -> {
                    // The Void item from the add is ignored; it only marks that the add finished.
                    return addFavoriteAfterSave(programCategoryId, avoid);
                });
            } else {
                return add;
            }
        } else {
            return Observable.empty();
        }

    }

    private static Observable unfollowAfterRemove(Long programCategoryId, Void avoid) {
        return setFavoriteForUser(programCategoryId, false);
    }

    private static Observable addFavoriteAfterSave(Long programCategoryId, Void avoid) {
        return setFavoriteForUser(programCategoryId, true);
    }

    private static Observable removeFavoriteForUser(Long programCategoryId, Long assetId, User user) {
        // remove favourite
        if (user != null) {
            // Removing a favourite always continues with an unfollow of the category, regardless
            // of the push setting used when adding. subscribeOn applies to the whole chain, so
            // both requests start on the io pool.
            return AppConfig.userApi()
                    .removeFavorite(programCategoryId, assetId)
                    .flatMap((Void aVoid) -> unfollowAfterRemove(programCategoryId, aVoid))
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.empty();
    }

    public static Observable<Void> updateUserFavoriteStatus(Long programCategoryId, Long assetId) {
        // Removes the favourite for the category and asset, then unfollows the category, for each
        // user emitted.
        return UserRepository
                .observeUser()
                .flatMap((User user) -> removeFavoriteForUser(programCategoryId, assetId, user));
    }

    /**
     * Fetches viewing history entry for given id
     */
    public static Observable<ViewingHistoryAll> fetchViewingHistoryItem(long cId) {
        // A timeout or any other error becomes an empty ViewingHistoryAll, so subscribers always
        // get an object, possibly with no history.
        return UserRepository
                .observeCurrentUser()
                .take(1)
                .flatMap((User user) -> fetchHistoryForUser(cId, user))
                .onErrorReturn(it -> emptyHistoryOnError(it))
                .subscribeOn(Schedulers.io());
    }

    private static ViewingHistoryAll emptyHistoryOnError(Throwable it) {
        return new ViewingHistoryAll();
    }

    private static Observable<ViewingHistoryAll> fetchHistoryForUser(long cId, User user) {
        if (user != null) {
            // Emits a TimeoutException when no entry arrives within 5 seconds;
            // fetchViewingHistoryItem converts it into an empty entry.
            return fetchViewingHistoryAll(cId)
                    .timeout(5, TimeUnit.SECONDS);
        } else
            return Observable.just(new ViewingHistoryAll());
    }

    /**
     * Fetches the config first, then the user sub profile
     */
    public static Observable<UserSubProfile> fetchUserSubProfiles() {
        // The config is fetched first only to order the requests: its value is ignored, but if the
        // config fetch fails, the sub-profile request is never sent.
        return fetchConfig()
                .flatMap(ApiWrapper::loadSubProfiles)
                .subscribeOn(Schedulers.io());
    }

    private static Observable loadSubProfiles(ConfigItem config) {
        return AppConfig.baseApi().getSubProfile();
    }

    /**
     * Fetch login response
     */
    public static Observable<Login> fetchLoginState() {
        return AppConfig
                .baseApi()
                .getLogin()
                .subscribeOn(Schedulers.io());

    }

    public static Observable<List<ViewingHistoryAll>> fetchViewingHistory(long vId, long hId) {
        // vId is treated as the category and hId as the asset, without favourites or showAll. The
        // request uses hId when it is nonzero, otherwise vId, and sends nothing when both are
        // zero, which gives an empty list.
        return fetchUserViewingHistory(vId, hId, false, false);
    }

    private static Observable<Void> addSubscription(String category, User user) {
        if (user != null) {
            // Adds a subscription subject for the user; without a user the result completes empty.
            return AppConfig.userApi().addSubscription(category, "katsomo")
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.empty();
    }

    private static Observable<Void> deleteSubscription(String category, User user) {
        if (user != null) {
            return AppConfig.userApi().deleteSubscription(category, "katsomo")
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.empty();
    }

    private static User extractUser(Result<User> userResult) {
        // Failures are checked in order: a missing Result, then a failed or absent response, which
        // reports the transport error first, then the HTTP code, then an unknown error. Example: a
        // 403 with no transport error throws "Response error: Code 403".
        if (userResult == null) {
            throw new RuntimeException("UserResult is null");
        } else if (userResult.response() == null || !userResult.response().isSuccessful()) {
            if (userResult.error() != null) {
                throw new RuntimeException(userResult.error());
            } else if (userResult.response() != null) {
                throw new RuntimeException("Response error: Code " + userResult.response().code());
            } else
                throw new RuntimeException("Unknown error");
        }

        User body = userResult.response().body();
        if (body == null)
            throw new RuntimeException("User is null");

        // The unconfirmed check runs before the deleted check and only when the config requires
        // email confirmation. An unconfirmed user who is also deleted therefore gets
        // UserNotConfirmedException and stays in the repository.
        if (!body.hasConfirmed() && AppConfig.getConfig().getFeatures().requireEmailConfirmationEnabled) {
            throw new UserNotConfirmedException(body);
        } else if (body.isDeleted() == true) {
            // user deleted
            //  - must reset user
            UserRepository.setUser(null);

            throw new UserDeletedException();
        } else {
            try {
                // could be error if date is not present; store the server time of the fetch
                Date serverRespDate = userResult.response().headers().getDate("Date");
                body.setFetchedFromServer(new DateTime(serverRespDate, DateTimeZone.UTC));
            } catch (Exception ignored) {
                // ok
            }

            // login success
            UserRepository.setUser(body);
            return body;
        }
    }

    /**
     * Fetches the current user
     */
    public static Observable<User> fetchCurrentUser() {
        // extractUser runs inside map, so its RuntimeExceptions and custom exceptions reach
        // subscribers as onError.
        return AppConfig
                .baseApi()
                .getUser()
                .map(ApiWrapper::extractUser)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the video by its assetId
     * <p>
     * Fetches the user history for the video
     * - and attaches it to the video object
     */
    public static Observable<Video> fetchVideoWithHistory(long assetId, boolean authenticate) {
        // Loads the asset, then attaches viewing history to it before emitting, so subscribers
        // receive the video only after both steps finish.
        return AppConfig
                .contentApi()
                .getAsset(assetId)
                .flatMap((Video video) -> {
                    return attachHistoryIfAllowed(authenticate, assetId, video);
                })
                .subscribeOn(Schedulers.io());
    }

    private static Observable attachHistoryIfAllowed(boolean requiresLogin, long assetId, Video video) {

        Observable<ViewingHistoryAll> history;
        // History is fetched only when authentication was requested and the video allows history;
        // otherwise an empty entry is attached. fetchViewingHistoryItem turns its own errors into
        // an empty entry, so a history failure does not stop the video.
        if (requiresLogin && !video.ignoreHistory()) {
            history = fetchViewingHistoryItem(assetId);
        } else {
            history = Observable.just(new ViewingHistoryAll());
        }

        return history.map((ViewingHistoryAll vh) -> {
            return attachHistoryToVideo(video, vh);
        });
    }

    private static Video attachHistoryToVideo(Video video, ViewingHistoryAll vh) {
        // Sets the history on the same Video instance and returns that instance, not a copy.
        video.setViewingHistory(vh);
        return video;
    }


    /**
     * Fetches Adobe Analytics data for a video
     */
    public static Observable<AdobeAnalytics> fetchAdobeAnalytics(long videoId) {
        return AppConfig
                .contentApi()
                .getAdobeAnalytics(videoId)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the videos in the given age group
     */
    public static Observable<VideoPaging> fetchRecentVideos(long age) {
        return AppConfig
                .contentApi()
                .getRecentVideos(age, 10)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<VideoPaging> fetchVideosWithTimestamp(long categoryId, long age, long sinceSec, String orderBy, Boolean hasAssetsOnly, boolean hasPlaybackRestrictions, String orderByDirection) {
        // The current time in epoch milliseconds is sent only when playback restrictions apply;
        // otherwise null is passed.
        Long now = hasPlaybackRestrictions ? Long.valueOf(System.currentTimeMillis()) : null;
        return AppConfig
                .contentApi()
                .getVideos(categoryId, age, sinceSec, orderBy, hasAssetsOnly, now, orderByDirection)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the video categories for a logged in user; emits null when includeCategoryGroups is false
     */
    public static Observable<VideoCategoryPaging> fetchCategoryVideos(String only, long age, long sinceSec, Boolean hasAssetsOnly, Boolean orderByDatePath, Boolean includeCategoryGroups) {
        // When includeCategoryGroups is false, a single null is emitted and nothing is requested.
        if (includeCategoryGroups) {
            return UserRepository.observeUser()
                    .take(1)
                    .flatMap((User user) -> fetchCategoryVideosForUser(only, age, sinceSec, hasAssetsOnly, orderByDatePath, includeCategoryGroups, user));
        } else
            return Observable.just(null);
    }


    private static Observable fetchCategoryVideosForUser(String only, long age, long sinceSec, Boolean hasAssetsOnly, Boolean orderByDatePath, Boolean includeCategoryGroups, User user) {
        // Only a logged-in user gets the new-OVP request; the client receives null as its second
        // argument, and null video entries are removed from the result.
        if (user != null && user.isLoggedIn()) {
            return AppConfig
                    .newOvpApi()
                    .getVideoCategories(only, null, age, sinceSec, hasAssetsOnly, orderByDatePath, includeCategoryGroups)
                    .map((VideoCategoryPaging result) -> filterNullVideos(result))
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.just(null);
    }

    public static Observable<List<CuratedContent>> fetchCuratedContent(String path) {
        return AppConfig
                .contentApi()
                .getCuratedContent(path)
                .map(ApiWrapper::filterUnsupportedCurated)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Filters the list in place with Iterables.removeIf, so the client's list must be mutable, and
     * the same list instance is returned.
     */
    private static List<CuratedContent> filterUnsupportedCurated(List<CuratedContent> raw) {
        // remove unsupported categories
        Iterables.removeIf(raw, ApiWrapper::isUnsupportedContent);

        for (CuratedContent content : raw) {
            if (content.items != null) {
                // Items are filtered only inside the content blocks that remain and have a
                // non-null item list.
                Iterables.removeIf(content.items, ApiWrapper::isUnsupportedItem);
            }
        }

        return raw;
    }

    public static Observable<MixedContentPaging> fetchMixedContent(String categoryId, String search, long age, long sinceSec) {
        return AppConfig
                .contentApi()
                .getMixedContent(categoryId, search, age, sinceSec)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches the videos in a Category
     *
     * @param categoryId
     * @param maxItems
     * @param skip
     */
    public static Observable<VideoPaging> fetchVideosPage(long categoryId, long maxItems, long skip) {
        // A null sort means no sort value is sent.
        return fetchVideoPageForCategory(categoryId, maxItems, skip, null);
    }

    public static Observable<VideoPaging> fetchVideoPageForCategory(long categoryId, long maxItems, long skip, @Nullable String sort) {
        return AppConfig
                .contentApi()
                .getVideoPage(categoryId, maxItems, skip, sort)
                .subscribeOn(Schedulers.io());
    }

    private static VideoCategoryPaging filterNullVideos(VideoCategoryPaging vcp) {
        // Removes null entries from the paging's result list in place and returns the same paging.
        Iterables.removeIf(vcp.getResult(), (VideoObject it) -> {
            return (it == null);
        });

        return vcp;
    }

    public static Observable<ProgressPaging> fetchProgressPaging(String categoryId, long maxItems, long skip) {
        // The parameters are passed as skip, maxItems, categoryId, unlike this method's own order.
        return AppConfig
                .newOvpApi()
                .getProgress(skip, maxItems, categoryId)
                .retry(2)
                .map((ProgressPaging page) -> {
                    // attach history to each asset
                    for (ProgressItem item : page.getResult()) {
                        // Copies each item's viewing history onto its asset, so the assets carry
                        // resume data like videos from fetchVideoWithHistory.
                        item.asset.setViewingHistory(item.getViewingHistoryItem());
                    }
                    return page;
                })
                .subscribeOn(Schedulers.io());
    }

    public static Observable<DeferredPaging> fetchDeferredPaging(String url, long maxItems, long skip, boolean useNewOvp) {

        // The useNewOvp argument, not the config flag, chooses the client here.
        ContentApi client = (useNewOvp) ? AppConfig.newOvpApi() : AppConfig.contentApi();

        // Rebuilds the URL without its "size" parameter so that maxItems sets the page size.
        // Example: "...?size=10&sort=new" becomes "...?sort=new". Other names containing "size=",
        // such as "pagesize", are kept, because only the exact name "size" is dropped.
        if (url.contains("size=")) {
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.clearQuery();

            // recreate url without size (allows changing paging size)
            Set<String> queryNames = uri.getQueryParameterNames();
            for (String name : queryNames) {
                if (!"size".equals(name)) {
                    // getQueryParameter returns the first value of each name, so a parameter
                    // repeated in the URL keeps only its first value after the rebuild.
                    uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }

            url = uriBuilder.build().toString();
        }

        // retry(1) allows a second attempt before the error reaches subscribers.
        return client
                .getDeferredPaging(url, maxItems, skip)
                .retry(1)
                .subscribeOn(Schedulers.io());
    }

    /*****
     * Fetches the EPG videos of a program category sorted by live broadcast time
     */
    public static Observable<List<Video>> fetchEpgVideos(long programCategoryId) {
        return AppConfig.channelApi().getEpgVideos(programCategoryId)
                .subscribeOn(Schedulers.io())
                .map((List<Video> videos) -> {
                    // The sorting runs in map after the request, on the io thread that delivers
                    // the list.
                    return Video.sortByEpgLiveBroadcastTime(videos);
                });
    }

    private static Video firstVideo(VideoPaging videoPaging) {
        // Returns null for a null paging, a null result list or an empty result list, which
        // fetchVideoByPushId treats as not found.
        if (videoPaging != null && videoPaging.getResult() != null && videoPaging.getResult().size() > 0) {
            return videoPaging.getResult().get(0);
        } else
            return null;
    }

    public static Observable<VideoCategoryPaging> fetchVideoCategoryPaging(long categoryId, long maxItems) {
        return AppConfig
                .newOvpApi()
                .getVideoCategory(categoryId, maxItems)
                .subscribeOn(Schedulers.io());

    }

    public static Observable<VideoCategoryPaging> fetchVideoCategoryWithToken(long endTime, long startTime) {
        // The token is read when this method is called, not when the Observable is subscribed.
        String token = UserRepository.getToken();

        return AppConfig
                .contentApi()
                .getTokenCategories(token, endTime, startTime, null)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<VideoCategoryPaging> emptyVideoCategoryPaging(long maxItems, long skip, Boolean only, Boolean orderByDate, boolean hasAssetsOnly) {
        // Ignores all of its arguments and emits a single null paging.
        return Observable.just(null);
    }

    public static Observable<VideoCategoryPaging> fetchCategoryPagingWithToken(String rightDate, long maxItems, boolean hasAssets) {
        // Sends the token only when hasAssets is true. When no token is sent, the hasAssets value
        // is also sent as null. Example: hasAssets true with no stored token sends null for both.
        final String token = hasAssets ? UserRepository.getToken() : null;

        return AppConfig
                .contentApi()
                .getCategoryVideos(token, rightDate, maxItems, (token != null) ? hasAssets : null)
                .subscribeOn(Schedulers.io());
    }


    private static boolean matchesServiceMessage(String url, ServiceMessage serviceMsg) {
        return serviceMsg.matchesPathCondition(url);
    }

    private static ServiceMessage findServiceMessage(String url, List<ServiceMessage> messages) {
        // Returns the first message, in list order, whose path condition matches the URL, or null
        // when none matches.
        return Iterables.tryFind(messages, (s) ->
                matchesServiceMessage(url, s)
        ).orNull();
    }

    public static Observable<ServiceMessage> fetchServiceMessageForPath(final String url) {
        // Emits a null message when nothing matches the path, so subscribers must handle null.
        return fetchServiceMessages()
                .map((List<ServiceMessage> messages) -> {
                    return findServiceMessage(url, messages);
                });
    }

    public static Observable<List<ServiceMessage>> fetchServiceMessages() {
        // The messages URL is read from the loaded config when this method is called.
        return AppConfig.channelApi().getServiceMessages(AppConfig.getConfig().getServiceMessagesUrl())
                .subscribeOn(Schedulers.io());
    }

    /***
     * Parse json promo result over the http client
     * @param jsonUrl
     * @return promo settings
     */
    public static Observable<Promo> fetchPromo(String jsonUrl) {
        // Each subscription starts its own asynchronous OkHttp call, and items are delivered on
        // OkHttp's callback thread.
        return Observable.create(subscriber -> {
            fetchPromoInto(jsonUrl, subscriber);

        });
    }

    private static void fetchPromoInto(String jsonUrl, Subscriber<? super Promo> subscriber) {
        Request request = new Request.Builder()
                .url(jsonUrl)
                .addHeader("Accept", "application/json")
                .build();
        AppConfig.httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, cancellation and timeouts arrive here as the IOException.
                subscriber.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response becomes an error carrying the HTTP status message.
                    if (!response.isSuccessful()) {
                        subscriber.onError(new Exception(response.message()));
                    } else {
                        try {
                            Gson gson = new GsonBuilder()
                                    .serializeNulls()
                                    .create();
                            // Parses directly from the response stream; parse errors are caught
                            // and sent as onError.
                            Promo result = gson.fromJson(response.body().charStream(), Promo.class);
                            subscriber.onNext(result);
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    subscriber.onError(e);
                } finally {
                    // The finally block always closes the response, which releases its connection,
                    // and then calls onCompleted after either outcome.
                    if (response != null) {
                        response.close();
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Fetches a Category
     *
     * @param categoryId
     */
    public static Observable<Category> fetchCategory(long categoryId) {
        return AppConfig
                .contentApi()
                .getCategory(categoryId)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<VideoContentPaging> fetchVideoContentPaging(String type, String id, long maxItems, long skip) {
        return AppConfig
                .contentApi()
                .getVideoContent(type, id, maxItems, skip)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<CategoryPaging> fetchCategoryPaging(String categoryId, String type, long maxItems, long skip) {
        return AppConfig
                .contentApi()
                .getCategoryPaging(categoryId, type, maxItems, skip)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Rating> fetchRating(long videoId) {
        return AppConfig
                .contentApi()
                .getRating(videoId, null)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Play> fetchPlay(String assetText, @NonNull String defaultFormat) {
        // Errors are converted by Play.getError before they reach subscribers.
        return AppConfig.baseApi()
                .getPlay(assetText, defaultFormat)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext((Throwable throwable) -> Observable.error(Play.getError(throwable)))
                .doOnNext((Play play) -> {
                    // Streams that have no protocol are given the requested default format in
                    // place, before subscribers see the Play object.
                    if (play != null && play.getStreams() != null) {
                        // streams without a protocol get the requested format
                        for (Stream stream : play.getStreams()) {
                            if (stream.getProtocol() == null) {
                                stream.setProtocol(defaultFormat);
                            }
                        }
                    }
                });
    }

    public static Observable<Void> updateProperties(Property properties) {
        List<Property> propList = new ArrayList<Property>();
        // The API takes a list, so the single property is wrapped in a one-item list.
        propList.add(properties); // move as part of array

        return AppConfig.userApi().updateProperties(propList)
                .subscribeOn(Schedulers.io());
    }


    public static Observable<Void> updateContentRating(final Long categoryId, final Long videoId, final ContentRating.Rating score) {
        // Sends a rating for each user value emitted; with no user, the inner Observable completes
        // empty.
        return UserRepository.observeUser()
                .flatMap((User user) -> updateContentRatingForUser(categoryId, videoId, score, user));
    }

    private static Observable updateContentRatingForUser(Long categoryId, Long videoId, ContentRating.Rating score, User user) {
        if (user != null) {
            // Builds the rating for the category and video with the fixed site string and the
            // given score.
            ContentRating rating = new ContentRating(categoryId, videoId, "katsomo", score);
            return AppConfig.userApi().setContentRating(rating)
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.empty();
    }

    public static Observable<Void> deleteUserData(Long userId) {
        return AppConfig
                .baseApi()
                .deleteUser(userId)
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Void> addSubscriptionForUser(String newSubject) {
        // take(1) makes this a single add for the current user; without a user it completes empty.
        return UserRepository.observeUser()
                .take(1)
                .flatMap((User user) -> addSubscription(newSubject, user));
    }

    public static Observable<Void> deleteSubscriptionForUser(String newSubject) {
        // take(1) gives a single delete for the current user; with no user nothing is sent.
        return UserRepository.observeUser()
                .take(1)
                .flatMap((User user) -> deleteSubscription(newSubject, user));
    }

    public static Observable<Void> removePushSubscription(String pushSubscribeId) {
        // Deletes the push subscription with the given id for the current user, once.
        return UserRepository.observeUser()
                .take(1)
                .flatMap((User user) -> removePushSubscriptionForUser(pushSubscribeId, user));
    }

    private static Observable removePushSubscriptionForUser(String category, User user) {
        if (user != null) {
            return AppConfig.userApi().deletePushSubscription(category, "katsomo")
                    .subscribeOn(Schedulers.io());
        } else
            return Observable.empty();
    }

    /**
     * Errors go through handleCxScoreError, which can turn an empty response into an empty survey.
     */
    public static Observable<CxScoreSurvey> fetchCxScoreSurvey() {
        return AppConfig.userApi().getCxScoreSurvey("katsomo")
                .onErrorResumeNext((throwable -> {
                    return handleCxScoreError(throwable);
                }))
                .subscribeOn(Schedulers.io());
    }

    private static Observable handleCxScoreError(Throwable e) {
        // Logs the failure message in debug builds only.
        if (DeviceUtils.isDebugBuild()) {
            Log.d(Application.appName, "Fetching CxScoreSurvey failed: " + e.getMessage());
        }
        // An EOFException becomes an empty CxScoreSurvey, so "no survey available" is not reported
        // as an error; all other errors still propagate.
        if (e instanceof EOFException) { // empty response body, nothing to show
            return Observable.just(new CxScoreSurvey());
        } else {
            return Observable.error(e);
        }
    }

    public static Observable<Void> sendCxScoreAnswer(CxScoreSurvey.SurveyType type, int valueSelected, String extraText) {
        // The factory builds the answer from the survey type, the selected value and the extra
        // text.
        CxScoreAnswer answer = CxScoreAnswer.createSendResponse(type, valueSelected, extraText);
        return AppConfig.userApi().sendCxScoreAnswer(answer, "katsomo")
                .subscribeOn(Schedulers.io());
    }

    public static Observable<Void> sendCxScoreClose(CxScoreSurvey.SurveyType type) {
        // The close message records only the survey type.
        CxScoreClose answer = CxScoreClose.createCloseResponse(type);
        return AppConfig.userApi().sendCxScoreClose(answer, "katsomo")
                .subscribeOn(Schedulers.io());
    }

    private static boolean isUnsupportedContent(CuratedContent it) {
        // Content blocks that are null, have no component, or have a component that reports itself
        // unsupported are removed.
        return it == null || it.component == null || !it.component.isSupported();
    }

    private static boolean isUnsupportedItem(CuratedItem it) {
        // Removes null items and items whose asset or category has no type. An item with neither
        // an asset nor a category is kept.
        return (it == null) ||
                (it.asset != null && it.asset.getType() == null) ||
                (it.category != null && it.category.getType() == null);
    }


    public static Observable<String> submitSnsUpdate(String text) {
        return AppConfig.userApi().updateSns(new UpdateSns(text), "katsomo")
                .map((Void aVoid) -> {
                    return text;
                })
                .subscribeOn(Schedulers.io());
    }

    public static void sendPlaybackEvents(String contentId, PlaybackEvents events) {
        // Runs in the background with its errors turned into null, so playback event reporting
        // never fails for the caller.
        AppConfig.userApi().sendPlaybackEvents(contentId, events)
                .onErrorReturn((throwable) -> {
                    // ignore errors
                    return null;
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    private static FavoriteId nullFavoriteOnError(Throwable throwable) {
        // Turns a failed favourite lookup into null, the same result as having no user.
        return null;
    }

    private static ContentRating nullRatingOnError(Throwable throwable) {
        // Turns a failed rating lookup into null.
        return null;
    }

    /**
     * With no user a new empty list is emitted. The favourite branch merges the history of every
     * group into one list, and the other branch requests a single id.
     */
    private static Observable fetchViewingHistoryForUser(boolean useFavourite, long categoryId, boolean showAll, long assetId, User user) {
        if (user != null ) {
            if (useFavourite) {
                // concatMap requests the groups one at a time, in group order, and keeps the
                // results in that order. Example: groups [A, B] with histories [h1] and [h2, h3]
                // give [h1, h2, h3]. Failing to load the category itself gives an empty list.
                return AppConfig.contentApi().getCategory(categoryId)
                        .subscribeOn(Schedulers.io())
                        .map(ApiWrapper::categoryGroupsOrSelf)
                        .flatMapIterable(ApiWrapper::asIterable)
                        .concatMap((Category c) -> fetchCategoryHistory(showAll, c))
                        .flatMap(Observable::from)
                        .toList()
                        .onErrorReturn(it -> fallbackEmptyViewingHistory(it));
            } else
                return Observable.just(assetId != 0L ? assetId : categoryId)
                        .filter(ApiWrapper::isNonZeroId)
                        .flatMap((Long cId) -> fetchCategoryHistoryForId(cId))
                        .flatMap(Observable::from)
                        .toList();
        } else {
            return Observable.just(new ArrayList<>());
        }
    }

    /**
     * Policies read by fetchFallbackVideo: NONE returns null, FIRST and LAST pick the first or
     * last group, and TYPE picks the first group with a sort based on its kind.
     */
    public enum NotFoundPolicy {
        FIRST, TYPE, NONE, LAST
    }

    /** Up to maxItems categories of the type recommended to the viewer, from the new OVP or the content service. */
    public static Observable<VideoCategoryPaging> getRecommendedCategories(String type, long maxItems, boolean useNewOvp) {
        // The useNewOvp argument selects the client.
        ContentApi client = useNewOvp ? AppConfig.newOvpApi() : AppConfig.contentApi();
        return client.getRecommendedCategories(type, maxItems)
                .subscribeOn(Schedulers.io());
    }
}
