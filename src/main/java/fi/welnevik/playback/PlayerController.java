/*
 * Drives one video player. It merges the DRM player's events, the host activity's events, optional
 * external control events and its own internally pushed events into one stream. It reacts to that
 * stream on the main thread by fetching video data, starting playback, quick-switching between
 * videos, and saving viewing history when playback ends. State is shared through an
 * activity-scoped PlayerStateViewModel, which the event handlers read and the fetch callbacks
 * write. Observing the opened video in that view model starts side lookups for the category,
 * quick-switch lists, the following asset and recommendations, whose results come back as further
 * events or view-model values. Long-lived subscriptions stay until destroy, while per-video timers
 * and reporting are rebuilt each time a video opens or the activity starts.
 */
package fi.welnevik.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.UnsupportedSchemeException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fi.welnevik.Application;
import fi.welnevik.AssetPlayStatus;
import fi.welnevik.R;
import fi.welnevik.analytics.AdobeHeartbeatReporter;
import fi.welnevik.analytics.AnalyticsManager;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.ContentTags;
import fi.welnevik.domain.Play;
import fi.welnevik.domain.PlaybackEvents;
import fi.welnevik.domain.StreamRule;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoCategoryPaging;
import fi.welnevik.domain.ViewingHistoryAll;
import fi.welnevik.errors.ErrorType;
import fi.welnevik.errors.PlayerImplementationError;
import fi.welnevik.errors.UnsupportedDeviceException;
import fi.welnevik.util.PlaybackReporter;

import common.DeviceUtils;
import common.ErrorReporter;
import common.LoginRepository;
import common.PlayApi;
import common.ProfileUtils;
import common.UserRepository;

import config.AppConfig;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Seconds;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import session.PlaybackSessionStopper;

/**
 * Instances hold a DrmPlayer and several RxJava subscriptions, so each must end through destroy,
 * which the FINISH_CONTROLLER and FINISH_PLAYBACK_REQUESTED events also call.
 */
public class PlayerController {

    private static final String TAG = "PlayerController";
    /**
     * 10 * 1000 = 10,000 milliseconds. After PLAYER_VIDEO_OPENED the reporting session starts only
     * once this delay has passed, and the timer is created with TimeUnit.MILLISECONDS to match.
     */
    private static final int SAVE_PROGRESS_START_DELAY = 10 * 1000;
    /**
     * Upper bound on clip ids kept in the clip preference file. Once the file holds this many
     * entries, handleClipRecommendation stops fetching and clears the recommended clip.
     */
    private static final int MAX_CLIP_RECOMMENDATIONS = 200;
    /**
     * Fraction of the duration beyond which a quick switch marks the current video watched. For
     * example, 1,700,000 ms played of 2,000,000 ms is 0.85, which exceeds 0.8.
     */
    private static final double SKIP_NEXT_MARK_WATCHED_PERCENT = 0.8;
    /**
     * 90,000 ms, that is 90 seconds, after which getValidBackupDrmKeyVideoData stops returning the
     * stored backup video data.
     */
    private static final long MAX_BACKUP_DRM_DATA_LIFETIME_MS = 90000L;
    private final PlayerStateViewModel playerStateViewModel;
    private Context context;
    /**
     * Every event the controller emits itself goes through this subject. Because it is one of the
     * merged sources, those events reach the DRM player, the heartbeat reporter, external controls
     * and this controller's own event switch.
     */
    private PublishSubject<PlaybackEvent> extraEvents = PublishSubject.create();
    private Subscription allEventsSubscription;
    /**
     * Guards the single watched-progress event per video. It is set in the FETCHED_VIDEO handler
     * on the main thread, and read and set again in the viewing-history subscription, whose
     * throttleLast delivers on RxJava's computation scheduler; hence volatile.
     */
    private volatile boolean videoWatchedSent;
    /**
     * Subscriptions that live as long as the controller. Only destroy unsubscribes this composite,
     * and an unsubscribed CompositeSubscription immediately unsubscribes anything added to it
     * afterwards.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Per-video subscriptions: access kill timer, session invalidation and viewing-history
     * updates. initSubscriptions unsubscribes it and builds a fresh composite, because an
     * unsubscribed one cannot hold new members.
     */
    private CompositeSubscription playerSubscriptions = new CompositeSubscription();
    private DrmPlayer drmPlayer;
    private AdobeHeartbeatReporter adobeHeartbeatReporter;
    /**
     * The merged stream built in the constructor. Each subscriber to it subscribes to all four
     * sources separately.
     */
    private Observable<PlaybackEvent> allEvents;
    /**
     * Held in a field so destroy can remove exactly this observer from the opened-video LiveData.
     */
    private final Observer<VideoDataObject> videoChangeObserver;
    /**
     * Video data fetched ahead of time for a backup DRM key request. It is handed out only while
     * younger than MAX_BACKUP_DRM_DATA_LIFETIME_MS.
     */
    private @Nullable VideoDataObject backupDrmKeyVideoData = null;
    /**
     * Wall-clock milliseconds when backupDrmKeyVideoData was stored, or -1 when none is stored.
     */
    private long backupDrmKeyVideoDataCreationTime = -1;
    /**
     * Debug-build logging subscription to every event; it is replaced, not duplicated, if
     * subscribeToEvents runs again.
     */
    private Subscription testSubscription;
    /**
     * The clip recommendation fetch in flight. It is cancelled before a new fetch starts and
     * whenever fetchAndStartVideo begins loading another asset.
     */
    private Subscription clipRecommendationSubscription;
    /**
     * Set when a quick switch starts, so that the following FINISH_PLAYBACK_REQUESTED does not
     * write viewing history for the video being left. PLAYER_VIDEO_OPENED clears it.
     */
    private boolean skipViewingHistory;
    /**
     * Makes CREDITS_STARTED fire at most once per fetched video. handleCreditsEvents sets it and
     * the FETCHED_VIDEO handler clears it.
     */
    private boolean creditsFired;

    public PlayerController(
            FragmentActivity activity,
            View view,
            Observable<PlaybackEvent> activityEvents,
            boolean fullscreenEnabled,
            boolean isSecondaryPlayer
    ) {
        // The passed view doubles as the DRM player container, and its child with id player_view
        // is taken as the external controls. When no such child exists, the lookup gives null and
        // no control events are merged.
        this( activity, view, activityEvents, fullscreenEnabled, isSecondaryPlayer, view
                .findViewById( R.id.player_view ) );
    }

    public PlayerController(
            FragmentActivity activity,
            View drmPlayerContainer,
            Observable<PlaybackEvent> activityEvents,
            boolean fullscreenEnabled,
            boolean isSecondaryPlayer,
            @Nullable PlayerControls externalControls
    ) {
        // The view model is fetched from the activity's ViewModelProvider, so every caller using
        // the same activity gets the same state object.
        playerStateViewModel = new ViewModelProvider( activity )
                .get( PlayerStateViewModel.class );

        // Only the application context is kept. Preference access and reporting calls use it, and
        // destroy sets it to null.
        context = activity.getApplicationContext();

        drmPlayer = new DrmPlayer(
                activity,
                drmPlayerContainer,
                fullscreenEnabled,
                isSecondaryPlayer
        );
        adobeHeartbeatReporter = new AdobeHeartbeatReporter();

        // Observable.merge forwards events from all sources interleaved. When no external controls
        // are given, an empty observable takes their slot.
        allEvents = Observable.merge(
                extraEvents,
                activityEvents,
                drmPlayer.events(),
                (externalControls != null) ? externalControls.events() : Observable.empty()
        );

        // The DRM player and the heartbeat reporter each receive the merged stream before the
        // controller subscribes its own handler.
        drmPlayer.listenForEvents( allEvents );
        adobeHeartbeatReporter.listenForEvents( allEvents );
        allEventsSubscription = subscribeToEvents( allEvents );
        // Added to the long-lived composite so that destroy ends the controller's event handling.
        subscriptions.add( allEventsSubscription );

        if ( externalControls != null ) {
            externalControls.listenForEvents( allEvents );
        }

        // Runs for every opened video. Non-trailers get a category lookup, a quick-switch lookup
        // and a following-asset lookup, while trailers and null data post an empty category
        // result.
        videoChangeObserver = videoDataObject -> {
            Video video = videoDataObject == null ? null : videoDataObject.getVideo();
            if ( video != null && !video.isTrailer() ) {
                // Episodes tagged as constant live are treated like non-episodes and get no
                // category fetch.
                boolean isEpisode = video.isEpisode() && !video
                        .hasContentTag( ContentTags.CONSTANT_LIVE );

                Observable<Category> categoryObservable;
                if ( isEpisode ) {
                    categoryObservable = ApiWrapper.fetchCategory( video.getMainCategoryId() );
                } else {
                    // A single null keeps the flow the same for non-episodes: a fetched-but-null
                    // category is posted and getQuickSwitchVideos still runs, which can still find
                    // concurrent live sport videos.
                    categoryObservable = Observable.just( null );
                }
                // Fetch errors become a null category here, so a failed fetch is handled like a
                // missing category and never reaches the error callback below.
                categoryObservable.onErrorReturn( throwable -> null )
                        .subscribe( category -> {
                                    playerStateViewModel.getCategory()
                                            .postValue( PlayerStateViewModel.CategoryData
                                                    .createFetched( category ) );

                                    getQuickSwitchVideos( video, category );
                                },
                                throwable -> playerStateViewModel.getCategory()
                                        .postValue(
                                                PlayerStateViewModel.CategoryData
                                                        .createEmptyFetched()
                                        )
                        );

                // Starts independently of the category chain above, so both lookups run
                // concurrently.
                getFollowingAsset( video );

            } else {
                playerStateViewModel.getCategory().postValue(
                        PlayerStateViewModel.CategoryData.createEmptyFetched()
                );
            }

        };

        // Observing with the activity as lifecycle owner delivers values only while the activity
        // is at least started; destroy also removes the observer explicitly.
        playerStateViewModel.getOpenedVideoLiveData().observe(
                activity, videoChangeObserver
        );
    }

    /**
     * Returns the playback second at which credits are taken to start; handleCreditsEvents
     * compares it with the position in seconds. Without a creditless duration the result is
     * duration - 15, so 1500 gives 1485. A set value is kept only if value + 1 < duration,
     * otherwise the result is duration - 2. Together this is min(value, duration - 2): 1400 of
     * 1500 stays 1400, while 1499 of 1500 becomes 1498.
     */
    private long calculateCreditlessDuration( Video video ) {
        boolean creditlessDurationExists = video.getCreditlessDuration() != 0;
        long userProvidedCreditlessDuration = video.getCreditlessDuration() + 1;

        long creditlessDuration;
        if ( !creditlessDurationExists ) {
            creditlessDuration = video.getDuration() - 15;
        } else if ( userProvidedCreditlessDuration < video.getDuration() ) {
            creditlessDuration = video.getCreditlessDuration();
        } else {
            creditlessDuration = video.getDuration() - 2;
        }

        // Negative results are clamped to zero. For example, a 10-second video without a
        // creditless value gives 10 - 15 = -5, then 0, and handleCreditsEvents ignores a value of
        // 0.
        creditlessDuration = Math.max( 0, creditlessDuration );
        return creditlessDuration;
    }

    /**
     * Looks up a series for the video's main category and emits that series' latest episode. It
     * emits a single null when the first returned category is missing or is not a series.
     */
    private Observable<Video> getCategoryRecommendation(
            Video video,
            Boolean adultFilter,
            Boolean childFilter
    ) {
        return ApiWrapper.fetchCategoryVideos(
                "series", video.getMainCategoryId(), 1, adultFilter,
                childFilter, true
        ).map(this::getFirstCategory).flatMap( category -> {
            if ( category != null && category.isSeries() ) {
                // True exactly when the category has at least one group; the flag is passed on to
                // fetchLatestEpisode as is.
                boolean showAllGroupEpisodes = category.getGroups().size() > 0;
                return ApiWrapper.fetchLatestEpisode(
                        category, showAllGroupEpisodes, ApiWrapper.NotFoundPolicy.TYPE
                );
            } else {
                return Observable.just( null );
            }
        } );
    }

    /**
     * Loads channels as a quick-switch event when the video is a channel, no related cameras are
     * present and the profile is not a child profile. Channels are processed one after another
     * with concatMap, and each gets its remaining EPG entries attached. The collected list is then
     * filtered on the main thread and emitted as CHANNELS_LOADED.
     */
    private void getChannels( Video video ) {
        if ( !playerStateViewModel.hasRelatedCameras() &&
                video.isChannel() &&
                !ProfileUtils.isChildProfile() ) {
            // An error from the channel list or from any single EPG request ends the whole chain
            // in the logging error callback, so no partial channel list is emitted.
            ApiWrapper.fetchChannels()
                    .flatMapIterable( channels -> channels )
                    .concatMap( channel ->
                            ApiWrapper.fetchEpgVideos( channel.id )
                                .map( epgVideos -> {
                                    // One timestamp per channel's EPG list, so all entries of a
                                    // channel are compared against the same instant.
                                    DateTime now = DateTime.now();
                                    // Null EPG entries are dropped, as is any entry whose end time
                                    // makes now.isAfter(...) true.
                                    Iterables.removeIf(
                                            epgVideos, video1 -> video1 == null ||
                                                    now.isAfter(
                                                            video1.getEpgLiveBroadcastEndTime()
                                                    )
                                    );
                                    return epgVideos;
                                } )
                                .map( epgVideos -> {
                                    // The filtered EPG list is written onto the channel object
                                    // itself before the channel is passed on.
                                    channel.epgVideos = epgVideos;
                                    return epgVideos;
                                } )
                                .map( epgVideos -> channel )
                    )
                    .toList()
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe( channels -> {
                        // Channels are kept only when not null and accessible to the current user
                        // per AssetPlayStatus. This runs on the main thread after all EPG requests
                        // have finished.
                        User u = playerStateViewModel.getUser();
                        Iterables.removeIf(
                                channels, channel -> channel == null || !AssetPlayStatus.isAccessible(
                                        channel,
                                        u
                                )
                        );
                        // A copy of the filtered list is wrapped in the event.
                        extraEvents.onNext( new PlaybackEvent<>(
                                PlaybackEvent.EventType.CHANNELS_LOADED,
                                new PlaybackEventQuickSwitchObject( new ArrayList<>( channels ) )
                        ) );
                    }, throwable -> Log.e( Application.appName, Log
                            .getStackTraceString( throwable )));
        }
    }

    /**
     * Returns the category of the first paging entry, or null when the paging or its result list
     * is null or the list is empty. Entries after the first are ignored.
     */
    private @Nullable Category getFirstCategory( VideoCategoryPaging paging ) {
        if ( paging != null && paging.result != null && !paging.result.isEmpty() ) {
            return paging.result.get( 0 ).getCategory();
        } else {
            return null;
        }
    }

    /**
     * Same rule as getFirstCategory, but returns the first entry's asset.
     */
    private @Nullable Video getFirstVideo( VideoCategoryPaging paging ) {
        if ( paging != null && paging.result != null && !paging.result.isEmpty() ) {
            return paging.result.get( 0 ).getAsset();
        } else {
            return null;
        }
    }

    /**
     * Chooses one of three follow-up lookups. With shouldGetFollowingAsset, the fetched asset
     * becomes the next episode, and when player recommendations are enabled an unplayable result
     * or a 404 response also triggers watch-next recommendations. Otherwise, videos with related
     * content get a clip recommendation, and the remaining videos get watch-next recommendations
     * when enabled.
     */
    private void getFollowingAsset( Video video ) {
        if (video == null) {
            return;
        }

        if ( video.shouldGetFollowingAsset() ) {
            // The asset returned for this video's id is posted as the next episode, replacing any
            // earlier value.
            ApiWrapper.fetchVideo(video.id).subscribe(
                    asset -> {
                        setNextEpisode( asset );

                        // Recommendations are requested only when the feature flag is on, an asset
                        // came back and it is not playable. A playable asset stays the only
                        // next-video candidate.
                        if( AppConfig.getConfig().getFeatures().playerRecommendationsEnabled &&
                                asset != null && !asset.isPlayable() ) {

                            if( video.shouldGetNextRecommendations() ) {
                                handleRecommendedWatchNext( video );
                            }
                        }
                    },
                    throwable -> {
                        if( AppConfig.getConfig().getFeatures().playerRecommendationsEnabled &&
                                throwable instanceof HttpException ) {
                            HttpException httpException = (HttpException) throwable;
                            // Only HTTP 404 leads to recommendations; other HTTP errors and
                            // non-HTTP failures are just logged.
                            if (httpException.code() == HttpURLConnection.HTTP_NOT_FOUND ) {
                                if( video.shouldGetNextRecommendations() ) {
                                    handleRecommendedWatchNext( video );
                                }
                            }
                        }
                        // Every error is logged, including the 404 that triggered recommendations.
                        logFollowingAssetError( throwable );

                    }
            );
        } else if ( showClipRecommendation( video ) ) {
            // Reached only when the video does not fetch a following asset; here related content
            // takes priority over watch-next recommendations.
            handleClipRecommendation( video );
        } else if( AppConfig.getConfig().getFeatures().playerRecommendationsEnabled ) {
            if( video.shouldGetNextRecommendations() ) {
                handleRecommendedWatchNext( video );
            }
        }
    }

    private void setNextEpisode(@Nullable Video nextEpisode ) {
        // postValue lets callers on background threads set the value. LiveData applies it later on
        // the main thread, so getValue right after may still return the previous episode.
        playerStateViewModel.getNextEpisode().postValue( nextEpisode );
    }

    private static void logFollowingAssetError( Throwable throwable ) {
        Log.e( Application.appName, Log.getStackTraceString( throwable ));
    }

    /**
     * Emits the first video of the paging returned for this video's id, or null when the paging is
     * empty.
     */
    private Observable<Video> getMovieRecommendation(
            Video video,
            Boolean adultFilter,
            Boolean childFilter
    ) {
        return ApiWrapper.emptyVideoCategoryPaging(
                video.id,
                1,
                adultFilter,
                childFilter,
                true )
                .map(this::getFirstVideo);
    }

    /**
     * Returns the seconds between viewing-history writes. Live streams and channels use
     * liveHeartbeatInterval and other videos use progressUpdateInterval; a non-positive setting
     * falls back to 60 and 20 seconds respectively.
     */
    private int getProgressInterval(Video video) {
        if ( video != null && ( video.isStreamingLive() || video.isChannel() ) ) {
            int liveHeartbeatInterval = AppConfig.getConfig().liveHeartbeatInterval;
            return liveHeartbeatInterval > 0 ? liveHeartbeatInterval : 60;
        } else {
            int progressUpdateInterval = AppConfig.getConfig().progressUpdateInterval;
            return progressUpdateInterval > 0 ? progressUpdateInterval : 20;
        }
    }

    /**
     * Starts the asynchronous quick-switch lookup suited to the video and returns true when one of
     * the two cases applied, false otherwise; results arrive later as events on extraEvents. Live
     * sport that is broadcasting now gets concurrent live videos, and non-constant-live episodes
     * get their season's episodes with viewing history.
     */
    private boolean getQuickSwitchVideos( Video video, Category parentCategory ) {
        if ( video.isSport() && video.isBroadcastingNow() &&
                video.hasContentTag( ContentTags.LIVE ) ) {

            ApiWrapper.fetchVideosWithTimestamp(
                            video.getMainCategoryId(), 60, 0, "newestFirst", true,
                            false, "NOW+1DAYS" )
                    .map( videoCategoryPaging -> {
                        // The window runs from now to the current video's broadcast end. If that
                        // end is already before now, Joda's Interval constructor throws
                        // IllegalArgumentException and the error callback only logs it.
                        Interval videoInterval = new Interval(
                                DateTime.now(), video.getEpgLiveBroadcastEndTime() );

                        // Null entries and any entry that is not a live sport video are dropped.
                        // So is any entry whose interval does not overlap the current window.
                        Iterables.removeIf( videoCategoryPaging.result, videoObject -> {
                            // Null entries, non-sport entries and entries without the LIVE tag are
                            // removed before their broadcast times are read.
                            if ( videoObject == null ||
                                    !videoObject.isSport() ||
                                    !videoObject.hasContentTag( ContentTags.LIVE ) ) {
                                return true;
                            }

                            Interval itemInterval = new Interval(
                                    videoObject.getEpgLiveBroadcastTime(),
                                    videoObject.getEpgLiveBroadcastEndTime() );

                            // Joda overlaps treats intervals that only touch at an endpoint as not
                            // overlapping, so a broadcast starting exactly at the current video's
                            // end is dropped.
                            return !videoInterval.overlaps( itemInterval );
                        } );

                        // The list was fetched newest first, so the reversed view lists the oldest
                        // remaining broadcast first.
                        return Lists.reverse( videoCategoryPaging.result );
                    } )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .take( 1 )
                    .subscribe( videos -> {
                                // Only the first emitted page is used because of take(1). A lone
                                // result produces no event; at least two concurrent live videos
                                // are needed for the switch list.
                                if ( videos.size() > 1 ) {
                                    extraEvents.onNext( new PlaybackEvent<>(
                                            PlaybackEvent.EventType
                                                    .CONCURRENT_LIVE_VIDEOS_LOADED,
                                            new PlaybackEventQuickSwitchObject(
                                                    videos
                                            ) ) );
                                }
                            },
                            throwable -> Log.e( Application.appName, Log
                                    .getStackTraceString( throwable )));

            // Returns as soon as the request is started, before any result is known.
            return true;
        }

        if ( video.isEpisode() && !video.hasContentTag( ContentTags.CONSTANT_LIVE ) ) {
            // Without a parent category nothing is requested, but the method still reports the
            // episode case as handled.
            if ( parentCategory != null ) {
                Category category;

                // The season is the parent's group whose id equals the video's category id. When
                // no group matches, the parent category itself is used.
                Optional<Category> categoryOptional = Iterables.tryFind(
                        parentCategory.getGroups(),
                        foundCategory -> foundCategory != null &&
                                foundCategory.getId() == video.getCategoryId()
                );

                category = categoryOptional.or( parentCategory );

                // Continuous categories are fetched newest first and reversed below; for others,
                // null is passed as the sort order.
                final String sortOrder = category.isContinuous() ? "newestFirst" : null;
                Observable<List<Video>> seasonEpisodes = ApiWrapper.fetchVideoPageForCategory(
                                video.getCategoryId(),
                                AppConfig.getConfig().getContentPageSize(),
                                0,
                                sortOrder
                        )
                        .filter( videoCategoryPaging -> {
                            // The page is dropped, and no event follows, when the current episode
                            // is not among the fetched episodes.
                            Optional<Video> currentEpisodeOptional = Iterables.tryFind(
                                    videoCategoryPaging.getResult(),
                                    videoFromPaging -> videoFromPaging != null &&
                                            video.getId() == videoFromPaging.getId() );

                            if ( currentEpisodeOptional.orNull() == null ) {
                                Log.i(
                                        Application.appName,
                                        "Current episode not in first 60 episodes, skipping" +
                                                " quick switch"
                                );
                                return false;
                            }

                            return true;
                        } )
                        .map( videoCategoryPaging -> {
                            // Nulls are removed. Channels are kept, and other items only when
                            // their live broadcast time exists and is already in the past, so
                            // episodes without a time or with a future time are left out. The
                            // result is an immutable copy.
                            List<Video> episodes = ImmutableList.copyOf( Iterables.filter(
                                    videoCategoryPaging.getResult(),
                                    videoItem -> {
                                        if ( videoItem == null ) {
                                            return false;
                                        }

                                        // Channels are kept. Other items are kept only when they
                                        // have a live broadcast time that is already past.
                                        return videoItem.isChannel() ||
                                                ( videoItem.getLiveBroadcastTime() != null &&
                                                        videoItem.getLiveBroadcastTime()
                                                                .isBeforeNow() );
                                    }
                            ) );

                            // Results fetched newest first are reversed
                            if ( sortOrder != null ) {
                                // For example, a newest-first page E5, E4, E3 becomes E3, E4, E5.
                                episodes = Lists.reverse( episodes );
                            }

                            return episodes;
                        } );

                // Effectively-final copies let the lambdas below capture the chosen season and a
                // distribution time, which is always 0.
                final Category parentCategoryFinal = category;
                final float distributionTime = 0f;
                // combineLatest emits only after both the season episodes and the viewing history
                // have emitted, and again whenever either emits later. A page dropped by the
                // filter above means no emission at all.
                Observable.combineLatest(
                                seasonEpisodes,
                                ApiWrapper.fetchViewingHistory( video.getMainCategoryId(),
                                        video.getCategoryId()
                                ),
                                Pair::new
                        )
                        .subscribeOn( Schedulers.io() )
                        .map( videoViewingHistoryAlls -> {
                            // This mapping runs on the io scheduler chosen by subscribeOn and
                            // mutates the episode objects in place.
                            List<Video> currentSeasonEpisodes =
                                    videoViewingHistoryAlls.first;
                            List<ViewingHistoryAll> viewingHistories =
                                    videoViewingHistoryAlls.second;

                            for ( Video v : currentSeasonEpisodes ) {
                                Optional<ViewingHistoryAll> viewingHistoryOptional =
                                        Iterables.tryFind(
                                                viewingHistories,
                                                viewingHistory ->
                                                        viewingHistory != null &&
                                                                viewingHistory
                                                                        .getAssetId() ==
                                                                v.getId() );
                                // Episodes with no matching history entry get a fresh empty
                                // ViewingHistoryAll, so every listed episode ends up with a
                                // non-null viewing history.
                                ViewingHistoryAll viewingHistory =
                                        viewingHistoryOptional.or( new ViewingHistoryAll() );
                                v.setViewingHistory( viewingHistory );
                            }

                            return currentSeasonEpisodes;
                        } )
                        .observeOn( AndroidSchedulers.mainThread() )
                        .subscribe( episodes -> extraEvents.onNext( new PlaybackEvent<>(
                                PlaybackEvent.EventType.EPISODE_VIDEOS_LOADED,
                                new PlaybackEventQuickSwitchObject(
                                        episodes,
                                        parentCategoryFinal,
                                        distributionTime ) ) ),
                                throwable -> logQuickSwitchError( throwable ) );
            }
            // Returns true for every non-constant-live episode, whether or not a lookup was
            // started.
            return true;
        }
        return false;
    }

    /**
     * Emits the given list as RELATED_VIDEOS_LOADED on the merged stream.
     */
    private void onRelatedVideosLoaded( List<Video> videos ) {
        extraEvents.onNext( new PlaybackEvent<>(
                PlaybackEvent.EventType.RELATED_VIDEOS_LOADED,
                new PlaybackEventQuickSwitchObject( videos ) ) );
    }

    private static void logQuickSwitchError( Throwable throwable ) {
        Log.e( Application.appName, Log.getStackTraceString( throwable ));
    }

    /**
     * Handle subscription to fetch recommended clip recommendations(videos) based in asset
     * provided
     */
    private void handleClipRecommendation(Video video) {
        // Started clips are stored in shared preferences so that only clips the user has not
        // started before get recommended. At most MAX_CLIP_RECOMMENDATIONS ids are stored.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences( "fi.welnevik.clip_recommendation_preference",
                        Context.MODE_PRIVATE );
        // Starting from the cap means a missing preferences object counts as full, so no clip is
        // fetched.
        int videosStored = MAX_CLIP_RECOMMENDATIONS;
        if (sharedPreferences != null ) {
            videosStored = sharedPreferences.getAll().size();
        }
        // Example: with 199 stored ids there is room; with 200 there is not.
        boolean hasCapacity = videosStored < MAX_CLIP_RECOMMENDATIONS;
        if (hasCapacity) {
            // The current video's id is stored before fetching, so it is filtered out of its own
            // recommendations. A failed commit counts as no capacity.
            hasCapacity = markClipAsStarted( video, sharedPreferences );
        }
        // Any previous fetch is cancelled, whether or not a new one starts.
        if (clipRecommendationSubscription != null) {
            clipRecommendationSubscription.unsubscribe();
        }
        if (hasCapacity) {
            clipRecommendationSubscription = ApiWrapper.fetchRecentVideos( video.getId() )
                    .map(
                            paging -> {
                                // An empty or missing result maps to null, which the next step
                                // logs as no recommendation.
                                if ( paging == null || paging.getResult() == null || paging
                                        .getResult()
                                        .isEmpty() ) {
                                    return null;
                                }
                                // Only items with a positive id that the user has not started are
                                // kept.
                                List<Video> out = Lists.newArrayList( Iterables.filter(
                                        paging.getResult(),
                                        item -> item != null && item.getId() > 0 &&
                                                !hasUserStartedWatching( item, sharedPreferences )
                                ) );
                                return out;
                            }
                    )
                    .map(
                            clips -> {
                                if ( clips != null && clips.size() > 0 ) {
                                    Log.d(
                                            TAG,
                                            "Found " + clips.size() + " unwatched clip " +
                                                    "recommendations" );
                                    // The first unwatched clip in the returned order wins.
                                    return clips.get( 0 );
                                } else {
                                    Log.d( TAG, "Found no unwatched clip recommendations" );
                                }
                                return null;
                            }
                    )
                    .subscribe(
                            result -> {
                                if ( playerStateViewModel != null ) {
                                    // A clip without a playback URL is not offered; null clears
                                    // the recommendation instead.
                                    if ( result != null && result.getPlaybackUrl() != null ) {
                                        playerStateViewModel.setRecommendedClip( result );
                                    } else {
                                        playerStateViewModel.setRecommendedClip( null );
                                    }
                                }
                            },
                            throwable -> {
                                // Failures simply clear the recommendation.
                                playerStateViewModel.setRecommendedClip( null );
                                // no need to handle error
                            }
                    );
            // Kept in the long-lived composite, so destroy cancels it too.
            subscriptions.add( clipRecommendationSubscription );
        } else {
            // When the store is full or the current clip could not be stored, the recommendation
            // is cleared and nothing is fetched.
            playerStateViewModel.setRecommendedClip( null );
        }
    }

    /**
     * Called on every PLAYHEAD_CHANGED. It compares the playhead in whole seconds with the
     * creditless duration from the view model. The first time that point is reached, it emits
     * CREDITS_STARTED, prepares the next episode and may ask for a next-video prompt. Example:
     * creditless 1485 and position 1,485,400 ms gives second 1485, which fires.
     */
    private void handleCreditsEvents() {
        long creditlessDuration = playerStateViewModel.getCreditlessDuration();
        // A zero or negative creditless duration disables credit handling entirely.
        if ( creditlessDuration <= 0 ) {
            return;
        }

        long position = playerStateViewModel.getPosition();
        // A position of -1 means unknown and is read as second 0.
        long seconds = position != -1 ? position / 1000 : 0;

        if ( !creditsFired && seconds >= creditlessDuration ) {
            creditsFired = true;

            extraEvents.onNext( new PlaybackEvent<>(
                    PlaybackEvent.EventType.CREDITS_STARTED ) );

            Video nextEpisode = playerStateViewModel
                    .getNextEpisode().getValue();

            if ( nextEpisode != null ) {
                // The next episode is marked whether or not it is playable.
                markNextEpisode( nextEpisode );
            }

            Video recommendedWatchNextItem = playerStateViewModel.getRecommendedWatchNextVideo();

            // At most one prompt request goes out: a playable next episode first, else a playable
            // watch-next recommendation, else none.
            if ( nextEpisode != null && nextEpisode.isPlayable() ) {
                extraEvents.onNext( new PlaybackEvent<>(
                        PlaybackEvent.EventType.NEXT_VIDEO_PROMPT_REQUESTED ) );
            }
            else if( recommendedWatchNextItem != null && recommendedWatchNextItem.isPlayable() ) {
                extraEvents.onNext( new PlaybackEvent<>(
                        PlaybackEvent.EventType.NEXT_VIDEO_PROMPT_REQUESTED ) );
            }
        }
    }

    /**
     * Parse recommended items if controller allows recommendations and show movie or category
     * recommendation rows accordingly.
     */
    private void handleRecommendedWatchNext(Video video) {
        // Videos that do not fetch a following asset have their next episode cleared, so only the
        // recommendation can drive the next-video prompt.
        if( !video.shouldGetFollowingAsset() ) {
            setNextEpisode( null );
        }

        // Exactly one filter is TRUE and the other is null. A children's video or a child profile
        // sets the child filter; anything else sets the adult filter.
        Boolean childFilter = ( video.isChildren() || ProfileUtils.isChildProfile() ) ?
                Boolean.TRUE : null;
        Boolean adultFilter = childFilter == null ? Boolean.TRUE : null;

        Observable<Pair<Video,Category>> recommendedWatchNextObservable;

        // The first matching rule decides the source; videos matching neither get a null
        // recommendation.
        if ( showMovieRecommendation( video ) ) {
            recommendedWatchNextObservable = getMovieRecommendation(
                    video, adultFilter, childFilter )
                    .map( videoResult -> videoResult != null ? Pair.create( videoResult, null ) : null );
        }
        else if( showCategoryRecommendation( video ) ) {
            recommendedWatchNextObservable = getCategoryRecommendation(
                    video, adultFilter, childFilter )
                    .flatMap( nextEpisode -> {
                        if ( nextEpisode != null ) {
                            // Pairs the found episode with its main category once that fetch has
                            // emitted; a null episode skips the fetch.
                            return Observable.combineLatest(
                                    Observable.just( nextEpisode ),
                                    ApiWrapper.fetchCategory( nextEpisode.getMainCategoryId() ),
                                    Pair::new
                            );
                        }

                        return Observable.just( null );
                    } );
        }
        else {
            recommendedWatchNextObservable = Observable.just( null );
        }

        // Each emitted pair, or null, is stored in the view model; errors store null and are
        // logged.
        recommendedWatchNextObservable.subscribe(
                playerStateViewModel::setRecommendedWatchNext,
                throwable -> {
                    playerStateViewModel.setRecommendedWatchNext( null );
                    Log.e( Application.appName, Log.getStackTraceString( throwable ));
                } );
    }

    /**
     * Reads the stored flag under the video id as a string key. Any exception, such as the
     * ClassCastException getBoolean throws for a non-boolean value under that key, counts as
     * started, so the clip is not recommended.
     */
    private boolean hasUserStartedWatching( Video video, SharedPreferences sp) {
        boolean hasUserStartedWatching = false;
        try {
            hasUserStartedWatching = sp.getBoolean( String.valueOf( video.getId() ), false );
        } catch (Exception e) {
            Log.d( TAG, "failed to check if user has started watching " + e.getMessage() );
            hasUserStartedWatching = true;
        }
        return hasUserStartedWatching;
    }

    private void initSubscriptions() {
        // Existing per-video subscriptions are always ended first, even if no new ones can be
        // created below.
        playerSubscriptions.unsubscribe();

        Video video = playerStateViewModel.getVideo();
        // Without a video or a play nothing is rebuilt, leaving no per-video subscriptions active.
        if (video == null) {
            return;
        }
        Play play = playerStateViewModel.getPlay();
        if (play == null ) {
            return;
        }

        // A new composite is needed because the old one was unsubscribed and would immediately
        // unsubscribe new members.
        playerSubscriptions = new CompositeSubscription();

        // Each rebuild restarts the access timer, the session invalidation checks and the
        // throttled history writes for the current video.
        playerSubscriptions.add( subscribeKillTimer( play ) );
        playerSubscriptions.add( subscribeInvalidation( video ) );
        playerSubscriptions.add( subscribeViewingHistoryUpdate( video ) );

    }

    /**
     * Sends an analytics play event with the asset id and a "title - subtitle" string; it does
     * nothing when the data object has no video.
     */
    private void logVideoStartEvent( VideoDataObject videoDataObject ) {
        Video video = videoDataObject.getVideo();

        if ( video == null ) {
            return;
        }

        // Sized for the two entries put below.
        Map<AnalyticsManager.AnalyticsMetadata, Object> videoStartAnalyticsMetadata = new HashMap<>( 2 );
        videoStartAnalyticsMetadata
                .put( AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_ID,
                        video.getId() );
        videoStartAnalyticsMetadata
                .put( AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_TITLE,
                        video.getTitle() + " - " + video.getSubtitle() );

        AnalyticsManager.sendPlayEvent( videoStartAnalyticsMetadata );
    }

    /**
     * Writes true under the video id and returns whether commit succeeded. commit writes
     * synchronously, and a null preferences object or any exception gives false.
     */
    private boolean markClipAsStarted(Video video, SharedPreferences sharedPreferences) {
        boolean stored = false;
        if ( sharedPreferences != null ) {
            try {
                String assetId = String.valueOf( video.getId() );
                stored = sharedPreferences.edit()
                        .putBoolean( assetId, true )
                        .commit();
            } catch ( Exception e ) {
                Log.d( TAG, "Failed to mark assetId as watched" );
                stored = false;
            }
        }
        return stored;
    }

    /**
     * Passes the episode's duration converted from seconds to milliseconds (1500 s gives 1,500,000
     * ms) and its live flag to PlaybackReporter.addDummyStartPosition; the outcome is only logged.
     */
    private void markNextEpisode( Video nextEpisode ) {
        PlaybackReporter.addDummyStartPosition(
                nextEpisode, nextEpisode.getDuration() * 1000L,
                nextEpisode.isStreamingLive(), context ).
                    subscribe( b -> {
                        Log.d( TAG, "Dummy start position added to next episode" );
                    }, throwable -> {
                Log.d( TAG, Log.getStackTraceString( throwable ) );
            } );
    }

    /**
     * Only episodes get category-based watch-next recommendations.
     */
    private boolean showCategoryRecommendation( Video video ) {
        return video.isEpisode();
    }

    /**
     * Videos with related content get clip recommendations.
     */
    private boolean showClipRecommendation( Video video ) {
        return video.hasRelatedContent();
    }

    private boolean showMovieRecommendation( Video video ) {
        return false;
    }

    /**
     * When the video requires it, periodically re-checks authentication and ends playback if the
     * user is no longer authenticated or this stream's viewing session was kicked. The check
     * period is the freshly fetched config's authenticationInterval in seconds; a non-positive
     * value means a single immediate check.
     */
    private Subscription subscribeInvalidation( Video video ) {
        Subscription subscription;

        if ( video.shouldInvalidate() ) {
            subscription = ApiWrapper.fetchConfig()
                    .flatMap( config -> {
                        int invalidationRate = config.authenticationInterval;
                        if ( invalidationRate > 0 ) {
                            // The first check comes one full interval after start. For example, an
                            // interval of 300 waits 300 seconds before the first request, then
                            // repeats every 300 seconds.
                            return Observable.interval( invalidationRate, invalidationRate, TimeUnit.SECONDS );
                        } else {
                            return Observable.just( 0L );
                        }
                    } )
                    .flatMap( tick -> ApiWrapper.fetchAuthentication( false ) )
                    .retryWhen( attempts -> {
                        // Failures from the config or authentication fetch are logged and reported
                        // here instead of ending the subscription.
                        return attempts.flatMap( throwable -> {
                            Log.e( Application.appName, Log
                                    .getStackTraceString( (Throwable) throwable ));
                            Log.d( Application.appName, "Error authenticating, retrying in x " +
                                    "seconds..." );
                            ErrorReporter.log("PlayerController",
                                    "Session invalidation failure" );
                            // 6 * 60 * 60 = 21,600 seconds, six hours, before the config fetch and
                            // schedule restart from the top.
                            return Observable.timer( 6 * 60 * 60, TimeUnit.SECONDS );
                        } );
                    } )
                    .subscribeOn( Schedulers.io() )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe( authentication -> {
                        StreamRule streamRule = playerStateViewModel.getStreamRule();
                        // A kick can only be detected when a stream rule is known, since its
                        // viewing session is what the authentication result is checked against.
                        boolean isStreamKicked = streamRule
                                        != null && authentication
                                        .isStreamKicked(
                                                streamRule.viewingSession
                                        );

                        Log.d( Application.appName, "isAuthenticated = " + authentication
                                .isAuthenticated() + ", isStreamKicked = " + isStreamKicked );

                        if ( !authentication.isAuthenticated() || isStreamKicked ) {

                            // Only lost authentication clears the user and ends the login session;
                            // a kicked stream leaves the user logged in.
                            if ( !isStreamKicked ) {
                                UserRepository.setUser( null );
                                LoginRepository.endSession( context )
                                        .take( 1 )
                                        .subscribe(
                                                login -> {
                                                    Log.d( Application.appName, "User has been" +
                                                            " logged out." );
                                                },
                                                throwable -> {
                                                    Log.d(
                                                            Application.appName,
                                                            Log.getStackTraceString( (Throwable)
                                                                    throwable )
                                                    );
                                                }
                                        );
                            }

                            // Both cases first request the end of playback, with false as its
                            // value, and then report SESSION_INVALIDATED as the error type.
                            extraEvents.onNext( new PlaybackEvent<>( PlaybackEvent.EventType
                                    .FINISH_PLAYBACK_REQUESTED, false ) );

                            extraEvents.onNext( new PlaybackEvent<>(
                                    PlaybackEvent.EventType.ERROR,
                                    ErrorType
                                            .Type.SESSION_INVALIDATED ) );

                        }
                    }, throwable -> {
                        // Fetch failures are retried above, so this sees only errors raised
                        // downstream of retryWhen.
                        Log.d( Application.appName, "authentication failed" );
                        Log.e( Application.appName, Log.getStackTraceString( throwable ));
                        ErrorReporter.logError("PlayerController", "Authentication failed" );
                        ErrorReporter.report( throwable );
                    } );
        } else {
            // Returns a subscription that has already completed, so the composite always receives
            // a non-null member.
            subscription = Observable.just( null )
                    .subscribe();
        }
        return subscription;
    }

    /**
     * Schedules the end of playback at the play's userAccessEndTime. The delay is the whole
     * seconds from now to that time, e.g. 5400 for an end 90 minutes away; a past end time gives a
     * non-positive delay and fires without waiting. When it fires, a playback finish is requested
     * and ACCESS_TIMER is reported.
     */
    private Subscription subscribeKillTimer( Play play ) {
        Subscription subscription;

        if ( play != null && play.userAccessEndTime != null) {
            subscription = Observable.timer(
                            Seconds.secondsBetween( DateTime.now(),
                                            play.userAccessEndTime
                                    )
                                    .getSeconds(),
                            TimeUnit.SECONDS
                    )
                    .observeOn( AndroidSchedulers.mainThread() )
                    .subscribe(tick -> {
                        extraEvents.onNext( new PlaybackEvent<>( PlaybackEvent.EventType
                                .FINISH_PLAYBACK_REQUESTED, false ) );
                        extraEvents.onNext( new PlaybackEvent<>( PlaybackEvent.EventType.ERROR,
                                ErrorType.Type.ACCESS_TIMER ) );
                    }, throwable -> {
                        Log.e( Application.appName, Log
                                .getStackTraceString( (Throwable) throwable ));
                    });
        } else {
            // Same already-completed subscription as in subscribeInvalidation, used when there is
            // no access end time.
            subscription = Observable.just( null )
                    .subscribe();
        }
        return subscription;
    }

    /**
     * Subscribes the controller's event handler to the merged stream and returns that
     * subscription; observeOn makes handling happen on the main thread. In debug builds every
     * event is also logged through a separate subscription.
     */
    private Subscription subscribeToEvents( Observable<PlaybackEvent> allEvents ) {
        if (DeviceUtils.isDebugBuild()) {
            if (testSubscription != null) {
                // Removing a member from a CompositeSubscription also unsubscribes it, so an
                // earlier logging subscription stops.
                subscriptions.remove( testSubscription );
            }

            testSubscription = allEvents.subscribe( status -> {
                Log.d( "PlayerEvent", "Event onNext " + status.getType() + ", value = " + status
                        .getValue() );
            }, throwable -> {
                throwable.printStackTrace();
            } );
            subscriptions.add( testSubscription );
        }

        return allEvents
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( status -> {
                    switch ( status.getType() ) {
                        // The current playback is asked to stop before the online variant of the
                        // fetch starts.
                        case ONLINE_QUICKSWITCH_REQUESTED:
                            extraEvents.onNext(
                                    new PlaybackEvent<>(
                                            PlaybackEvent.EventType.VIDEO_PLAYBACK_STOP_REQUESTED )
                            );

                            // The event value must be a Long asset id; a different type throws
                            // inside this handler and ends in the error callback below.
                            fetchAndStartVideoOnline( (Long) status.getValue() );
                            break;
                        case CAMERA_QUICKSWITCH_REQUESTED:
                            extraEvents.onNext(
                                    new PlaybackEvent<>(
                                            PlaybackEvent.EventType.VIDEO_PLAYBACK_STOP_REQUESTED )
                            );

                            // The new camera starts with an offset of duration minus position.
                            // Example: duration 3,600,000 ms and position 3,540,000 ms give 60,000
                            // ms, while an unknown position (-1) gives 0.
                            Long assetId = (Long) status.getValue();
                            long startOffsetMs = 0;

                            boolean hasStarted;

                            long position = playerStateViewModel.getPosition();
                            hasStarted = position != -1;

                            if ( hasStarted ) {
                                long duration = playerStateViewModel.getDuration();
                                long sync = duration - position;
                                // A position beyond the duration would give a negative gap, which
                                // is clamped to 0.
                                sync = Math.max( 0, sync );

                                // synchronize to the current live video position
                                startOffsetMs = sync;
                            }

                            fetchAndStartVideoWithOffset( assetId, startOffsetMs );
                            break;
                        case PLAYER_FALLBACK_STREAM_REQUESTED:
                            // Restarts the same asset from its data object with the backup stream
                            // flag set.
                            fetchAndStartVideoWithFallbackStream(
                                    (VideoDataObject) status.getValue()
                            );
                            break;
                        case PLAYER_BACKUP_DRM_KEY_REQUESTED:
                            // Only prefetches backup data; playback is not restarted here.
                            fetchBackupVideoData( (VideoDataObject) status.getValue() );
                            break;
                        case FINISH_CONTROLLER:
                            Log.d(TAG, "FINISH PLAYER CONTROLLER");
                            // Tears the controller down without writing viewing history.
                            destroy();
                            break;
                        case FETCHED_VIDEO:
                            // A new video may show credits again, so the one-shot flag is cleared
                            // first.
                            creditsFired = false;
                            Video v = playerStateViewModel.getVideo();

                            if ( v != null ) {
                                // The creditless second is computed once per fetched video and
                                // stored for handleCreditsEvents.
                                long creditlessDuration = calculateCreditlessDuration( v );
                                playerStateViewModel.setCreditlessDuration( creditlessDuration );

                                // Progress is a fraction and the setting a percentage, so progress
                                // is scaled by 100. Example: progress 0.95 with a setting of 90
                                // gives 95 > 90, so the watched event counts as already sent. A
                                // setting of 0 or less always resets the flag to false.
                                float watchedProgress = v.getViewingHistory().getProgress();
                                int sendPlaybackEvent =
                                        AppConfig.getConfig().videoWatchedProgress;
                                if ( sendPlaybackEvent > 0 &&
                                        watchedProgress * 100 > sendPlaybackEvent ) {
                                    videoWatchedSent = true;
                                } else {
                                    videoWatchedSent = false;
                                }
                            }

                            break;
                        case PLAYER_VIDEO_OPENED:
                            // A freshly opened video has its viewing history saved again on
                            // finish.
                            skipViewingHistory = false;
                            // Setting the opened-video LiveData triggers videoChangeObserver and
                            // its category, quick-switch and recommendation lookups. setValue is
                            // allowed because this handler runs on the main thread.
                            playerStateViewModel.getOpenedVideoLiveData()
                                    .setValue( playerStateViewModel.getVideoDataObject() );

                            // Per-video timers and history updates start for the newly opened
                            // video.
                            initSubscriptions();

                            // Kept in the long-lived composite, so stopping the activity does not
                            // cancel it. The data object is read when the timer fires, not when
                            // the event arrives.
                            subscriptions.add(
                                    Observable.timer(
                                            SAVE_PROGRESS_START_DELAY,
                                            TimeUnit.MILLISECONDS
                                    )
                                            .flatMap( tick -> {
                                                VideoDataObject videoDataObject =
                                                        playerStateViewModel.getVideoDataObject();

                                                if ( videoDataObject != null ) {
                                                    return PlaybackReporter.startSession(
                                                            videoDataObject,
                                                            context
                                                    );
                                                } else {
                                                    // With no data object, the timer step emits a null
                                                    // and no session starts.
                                                    return Observable.just( null );
                                                }
                                            } )
                                            .subscribe( unused -> {
                                                        Log.d( TAG, "logPlay" );
                                                    },
                                                    e -> {
                                                        e.printStackTrace();
                                                    }
                                            )
                            );

                            // The start request goes out immediately; only the reporting session
                            // waits for the timer.
                            extraEvents.onNext(
                                    new PlaybackEvent<>(
                                            PlaybackEvent.EventType.VIDEO_PLAYBACK_START_REQUESTED
                                    )
                            );
                            break;
                        case ACTIVITY_ONSTART:
                            // Per-video subscriptions are rebuilt when the activity starts again.
                            initSubscriptions();
                            break;
                        case ACTIVITY_ONSTOP:
                            // Stopping the activity ends the access timer, invalidation checks and
                            // history writes; they are recreated on the next ACTIVITY_ONSTART or
                            // PLAYER_VIDEO_OPENED.
                            playerSubscriptions.unsubscribe();
                            break;
                        case PLAYHEAD_CHANGED:
                            handleCreditsEvents();
                            break;
                        case VIDEO_QUICKSWITCH_REQUESTED:
                            // Values that are not a Video are ignored entirely.
                            if ( status.getValue() instanceof Video ) {
                                // Marks that the video being left should not get the regular
                                // viewing-history write when playback finishes.
                                skipViewingHistory = true;

                                Video nextVideo = (Video) status.getValue();

                                long currentPosition = playerStateViewModel.getPosition();
                                if ( currentPosition != -1 ) {
                                    long totalDuration = playerStateViewModel.getDuration();
                                    boolean isLiveIpp = playerStateViewModel.isDynamic();

                                    // True only for a known positive duration on a non-dynamic
                                    // stream played past 80%, e.g. 1,700,000 of 2,000,000 ms.
                                    boolean hasSkipped =
                                            totalDuration > 0 && !isLiveIpp &&
                                                    ( (double) currentPosition / (double) totalDuration ) >
                                                            SKIP_NEXT_MARK_WATCHED_PERCENT;

                                    if ( hasSkipped ) {
                                        Video currentVideo = playerStateViewModel.getVideo();

                                        if( currentVideo != null ) {
                                            // The video is marked with its full length in
                                            // milliseconds, its duration in seconds times 1000.
                                            PlaybackReporter.markWatched(
                                                    currentVideo,
                                                    currentVideo
                                                            .getDuration() * 1000L,
                                                    false,
                                                    context
                                            );
                                        }
                                    }
                                }

                                // The requested video is then loaded through NEW_VIDEO_REQUESTED,
                                // whether or not the current one was marked.
                                extraEvents.onNext(
                                        new PlaybackEvent<>(
                                                PlaybackEvent.EventType.NEW_VIDEO_REQUESTED,
                                                nextVideo
                                        )
                                );
                            }
                            break;
                        case SKIP_TO_NEXT_EPISODE:
                            Video nextEpisode = playerStateViewModel
                                    .getNextEpisode().getValue();
                            // Without a known next episode the request is ignored.
                            if ( nextEpisode != null ) {
                                markNextEpisode( nextEpisode );

                                // Reuses the quick-switch path, so the watched check and
                                // NEW_VIDEO_REQUESTED follow when this event comes back through
                                // the merged stream.
                                extraEvents.onNext(
                                        new PlaybackEvent<>(
                                                PlaybackEvent.EventType.VIDEO_QUICKSWITCH_REQUESTED,
                                                nextEpisode )
                                );
                            }
                            break;
                        case FINISH_PLAYBACK_REQUESTED:
                            Log.d(TAG, "FINISH PLAYER CONTROLLER");

                            // The session stopper runs first, regardless of whether history is
                            // written.
                            PlaybackSessionStopper.stop();

                            // Skipped after a quick switch, which already dealt with the video
                            // being left.
                            if ( !skipViewingHistory ) {
                                long currentPlayheadPosition = playerStateViewModel.getPosition();
                                if ( currentPlayheadPosition != -1 ) {
                                    Video currentVideo = playerStateViewModel.getVideo();
                                    long totalDuration = playerStateViewModel.getDuration();

                                    // History is written only past the first 10 * 1000 = 10,000 ms
                                    // and with a positive duration, so a start of a few seconds
                                    // leaves the stored progress untouched.
                                    if( currentVideo != null && currentPlayheadPosition > 10 * 1000 &&
                                        totalDuration > 0) {
                                        boolean isLiveIpp = playerStateViewModel.isDynamic();

                                        PlaybackReporter.updateViewingHistory( currentVideo,
                                             currentPlayheadPosition, totalDuration,
                                             playerStateViewModel.getStreamRule(),
                                             isLiveIpp, context );

                                        // When the playhead is judged to be at the end, the next
                                        // episode gets its dummy start position, just as when
                                        // credits start.
                                        boolean isAtEnd = ApiWrapper
                                                .isPlaybackAtEnd(
                                                        currentVideo,
                                                        currentPlayheadPosition,
                                                        totalDuration, isLiveIpp
                                        );

                                        Video nextEpisodeFinished = playerStateViewModel
                                                .getNextEpisode().getValue();
                                        if( isAtEnd && nextEpisodeFinished != null ) {
                                            markNextEpisode( nextEpisodeFinished );
                                        }
                                    }
                                }
                            }
                            // The controller is destroyed in every case, also when history was
                            // skipped.
                            destroy();
                            break;
                    }
                }, throwable -> {
                    // Exceptions thrown inside the switch above also arrive here. Once this
                    // callback runs, this subscription is over and the controller handles no
                    // further events.
                    Log.d("PlayerController", Log.getStackTraceString( throwable ));
                    ErrorReporter.logError(
                            "PlayerController",
                            "Error happened in Merged Observable:" + throwable.getMessage()
                            );
                    ErrorReporter.report( (Throwable) throwable );
                    // The failure is passed on as a PLAYER_ERROR event wrapped in a
                    // PlayerImplementationError.
                    extraEvents.onNext(
                            new PlaybackEvent<>(
                                    PlaybackEvent.EventType.PLAYER_ERROR,
                                    new PlayerImplementationError( throwable )
                            )
                    );

                } );
    }

    /**
     * Writes viewing history from the DRM player's own events, not from the merged stream.
     * throttleLast keeps only the newest PLAYHEAD_CHANGED in each getProgressInterval window, e.g.
     * one write per 20 seconds for on-demand video with the default setting. Non-live playback
     * also sends one watched-progress event per video once the configured percentage is passed.
     */
    private Subscription subscribeViewingHistoryUpdate( Video video ) {
        return drmPlayer.events()
                .filter( status -> status.getType()
                        .equals( PlaybackEvent.EventType.PLAYHEAD_CHANGED ) )
                    .throttleLast(
                        getProgressInterval( video ),
                        TimeUnit.SECONDS
                )
                .filter( status -> video != null && status.getValue() != null &&
                        status.getValue() instanceof PlaybackEventPlayheadObject
                )
                .subscribe(
                        status -> {
                            // Only values that are a PlaybackEventPlayheadObject reach here. The
                            // video captured at subscribe time is used, even if the view model
                            // changes later.
                            PlaybackEventPlayheadObject playheadObject =
                                    (PlaybackEventPlayheadObject) status.getValue();
                            StreamRule streamRule = playerStateViewModel.getStreamRule();

                            PlaybackReporter.updateViewingHistory(
                                    video,
                                    playheadObject.getPositionInMillis(),
                                    playheadObject.getDurationInMillis(),
                                    streamRule,
                                    playheadObject.isLive(), context );

                            if ( !playheadObject.isLive() ) {
                                int videoWatchedProgress = AppConfig
                                        .getConfig().videoWatchedProgress;
                                String playbackEventsUrl = AppConfig
                                        .getConfig().getPlaybackEventsUrl();

                                // Requires a positive threshold, a non-empty events URL and no
                                // earlier send for this video.
                                if ( videoWatchedProgress > 0 && !TextUtils
                                        .isEmpty( playbackEventsUrl ) && !videoWatchedSent ) {

                                    // Example: 1,820,000 of 2,000,000 ms is 91.0, which passes a
                                    // setting of 90.
                                    double progress = ( (double) playheadObject
                                            .getPositionInMillis() / (double) playheadObject
                                            .getDurationInMillis() ) * 100.0;

                                    if ( progress > videoWatchedProgress ) {
                                        // The flag is set before sending, so later ticks never
                                        // send a second event.
                                        videoWatchedSent = true;
                                        PlaybackReporter.sendPlaybackEvents(
                                                video,
                                                playbackEventsUrl,
                                                PlaybackEvents.createVideoWatchedProgress(
                                                        video.getId(),
                                                        video.getCategoryId(),
                                                        videoWatchedProgress ),
                                                context
                                        );
                                    }
                                }
                            }
                        },
                        throwable -> Log.d( TAG, Log.getStackTraceString( (Throwable) throwable ))
                );
    }

    /**
     * Plain start: online flag off, unmuted, no offset override and no backup stream.
     */
    public void fetchAndStartVideo( long assetId ) {
        fetchAndStartVideo( assetId, false, false, -1, false );
    }

    /**
     * As fetchAndStartVideo, but with the given muted flag.
     */
    public void fetchAndStartVideoMuted( long assetId, boolean muted ) {
        fetchAndStartVideo( assetId, false, muted, -1, false );
    }

    /**
     * Same fetch with the online flag set; ONLINE_QUICKSWITCH_REQUESTED uses it.
     */
    public void fetchAndStartVideoOnline( long assetId ) {
        fetchAndStartVideo( assetId, true, false, -1, false );
    }

    /**
     * Reloads the current asset with useBackupStream set, keeping its muted state and live offset
     * override. An override of -1 lets startVideo choose by liveness.
     */
    public void fetchAndStartVideoWithFallbackStream( VideoDataObject currentVideoDataObject ) {
       fetchAndStartVideo( currentVideoDataObject.getVideo().getId(), false,
               currentVideoDataObject.isStartMuted(),
               currentVideoDataObject.getOverrideLiveOffsetMs(),
               true);
    }

    /**
     * An offset other than -1 always starts through plain FETCHED_VIDEO with that override.
     */
    public void fetchAndStartVideoWithOffset( long assetId, long offset ) {
        fetchAndStartVideo( assetId, false, false, offset, false );
    }

    /**
     * Fetches a second copy of the current asset's video data without starting playback. It copies
     * over the live offset override and stores the copy with a timestamp for
     * getValidBackupDrmKeyVideoData. A failure is only logged and leaves any earlier backup in
     * place.
     */
    public void fetchBackupVideoData( VideoDataObject currentVideoDataObject ) {
        Log.d(TAG, "DAI Fetch backup video data for: " + currentVideoDataObject);

        long assetId = currentVideoDataObject.getVideo().getId();

        PlayApi.getInstance().fetchVideoData(
                context,
                assetId,
                false /* online */,
                currentVideoDataObject.isStartMuted(),
                false /* useBackupStream */
        )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(backupVideoDataObject -> {
                    Log.d(TAG, "DAI Fetched backup video data: " + backupVideoDataObject + " for: " + currentVideoDataObject);
                    // The override is copied so that a later start from this data keeps the
                    // current stream's live offset.
                    backupVideoDataObject.setOverrideLiveOffsetMs( currentVideoDataObject.getOverrideLiveOffsetMs() );
                    backupDrmKeyVideoData = backupVideoDataObject;
                    backupDrmKeyVideoDataCreationTime = System.currentTimeMillis();
                }, throwable -> {
                    Log.e(TAG, "DAI Backup video data fetching failure", throwable);
                });
    }

    /**
     * Clears view-model state and cancels any clip recommendation, then fetches video data and
     * hands it to startVideo with the offset; -1 means no override. Errors become events.
     * UnsupportedSchemeException, which MediaDrm raises for an unsupported DRM scheme, maps to
     * PLAYER_ERROR with DRM_NOT_SUPPORTED_ON_DEVICE; anything else maps to VIDEO_PLAYBACK_ERROR
     * carrying the throwable.
     */
    private void fetchAndStartVideo(
            long assetId,
            boolean online,
            boolean startMuted,
            long offset,
            boolean useBackupStream
    ) {
        // The reset happens before the fetch, so the old video's state is gone even if the fetch
        // fails.
        playerStateViewModel.reset();

        if ( clipRecommendationSubscription != null ) {
            clipRecommendationSubscription.unsubscribe();
        }

        PlayApi.getInstance().fetchVideoData( context, assetId, online, startMuted, useBackupStream )
                .subscribe( videoDataObject -> {
                            startVideo( videoDataObject, offset );
                        },
                        throwable -> {
                            if ( throwable instanceof UnsupportedSchemeException ) {
                                extraEvents.onNext( new PlaybackEvent<>(
                                        PlaybackEvent.EventType.PLAYER_ERROR,
                                        new UnsupportedDeviceException(
                                                UnsupportedDeviceException
                                                        .UnsupportedDeviceReasonType
                                                        .DRM_NOT_SUPPORTED_ON_DEVICE
                                        )
                                ) );
                            } else {
                                extraEvents.onNext( new PlaybackEvent<>(
                                        PlaybackEvent.EventType.VIDEO_PLAYBACK_ERROR,
                                        throwable
                                ) );
                            }
                        }
                );
    }

    /**
     * Removes the opened-video observer first so no further lookups start. It then drops the
     * context, ends both subscription composites (including the event handler itself) and destroys
     * the DRM player. It may run from inside the event handler, where unsubscribing the running
     * subscription is allowed.
     */
    public void destroy() {
        if ( playerStateViewModel != null && videoChangeObserver != null ) {
            playerStateViewModel.getOpenedVideoLiveData().removeObserver( videoChangeObserver );
        }
        context = null;
        playerSubscriptions.unsubscribe();
        subscriptions.unsubscribe();
        drmPlayer.destroy();
    }
    /**
     * Returns the merged stream; each subscriber subscribes to all sources separately.
     */
    public Observable<PlaybackEvent> getEvents() {
        return allEvents;
    }

    /**
     * Returns the backup data only while its age is below 90,000 ms: stored at time T, a call at T
     * + 89,999 returns it and one at T + 90,000 returns null. Expired data stays stored until
     * clearBackupDrmKeyVideoData.
     */
    public @Nullable VideoDataObject getValidBackupDrmKeyVideoData() {
        if (backupDrmKeyVideoData == null) {
            return null;
        }

        boolean backupDrmDataExpired =
                System.currentTimeMillis() - backupDrmKeyVideoDataCreationTime
                        >= MAX_BACKUP_DRM_DATA_LIFETIME_MS;

        if (backupDrmDataExpired) {
            return null;
        } else {
            return backupDrmKeyVideoData;
        }
    }

    public void clearBackupDrmKeyVideoData() {
        backupDrmKeyVideoData = null;
        // -1 again marks that no backup is stored.
        backupDrmKeyVideoDataCreationTime = -1;
    }

    /**
     * Starts directly from already fetched data, using the data object's own live offset override.
     */
    public void startVideo(VideoDataObject object) {
        startVideo( object, object.getOverrideLiveOffsetMs() );
    }

    /**
     * Logs the analytics start, stores the play and the data object in the view model, then emits
     * exactly one fetch event. The view model is filled before any event because the FETCHED_VIDEO
     * handler reads the video back from the view model.
     */
    private void startVideo(VideoDataObject object, final long offset) {
        logVideoStartEvent( object );

        playerStateViewModel.setPlay( object.getPlay() );

        playerStateViewModel.setVideoDataObject( object);

        Video v = object.getVideo();

        // Any explicit offset, including 0 from a camera switch before playback started, writes
        // the override and takes the plain FETCHED_VIDEO path, even for live videos.
        if ( offset != -1 ) {
            object.setOverrideLiveOffsetMs( offset );
            extraEvents.onNext( new PlaybackEvent<>(
                    PlaybackEvent.EventType.FETCHED_VIDEO, object
            ) );
        } else if ( v.isLive() ) {
            // A live video counts as in progress only when the stream can seek and is not the
            // fallback stream; otherwise it is emitted as FETCHED_VIDEO.
            boolean isLiveInProgress = object.canSeek() && !object.isUseFallbackStream();
            if ( isLiveInProgress ) {
                extraEvents.onNext( new PlaybackEvent<>(
                        PlaybackEvent.EventType.FETCHED_VIDEO_LIVE_IN_PROGRESS, object ) );
            } else {
                extraEvents.onNext( new PlaybackEvent<>(
                        PlaybackEvent.EventType.FETCHED_VIDEO, object ) );
            }
        } else {
            extraEvents.onNext( new PlaybackEvent<>(
                    PlaybackEvent.EventType.FETCHED_VIDEO, object ) );
        }
    }
}
