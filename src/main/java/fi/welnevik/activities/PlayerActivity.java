/*
 * Runs the full-screen video player: it works out which asset to play and how to leave, then
 * starts local playback or hands off to a Cast screen. onCreate first rejects rooted release
 * builds and missing consent, then waits for app config before initFromIntentOrBundle. That method
 * reads saved state, intent extras or a deep-link URI, creates the PlayerController and binds the
 * drawers. The activity pushes requests such as finish, pause, resume, seek and language into
 * eventSubject, which the controller receives at construction. handlePlaybackEvent consumes the
 * controller's event stream on the main thread. exitMode decides where a finishing request with
 * true leads: just close, the parent screen, or returnUrl. Rx timers drive the next-episode and
 * related-clip countdowns and a two-hour idle shutdown.
 */
package fi.welnevik.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.common.collect.Iterables;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.adapters.RelatedVideosAdapter;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.cast.CastMediaController;
import fi.welnevik.customviews.PreviewPlayer;
import fi.welnevik.customviews.TopRightBannerView;
import fi.welnevik.dialogs.LiveStartPositionDialog;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.ConfigItem;
import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.errors.ErrorType;
import fi.welnevik.errors.LoginRequiredException;
import fi.welnevik.errors.NoRequiredRights;
import fi.welnevik.errors.UnsupportedDeviceException;
import fi.welnevik.playback.ConsentWrapper;
import fi.welnevik.playback.CustomPlayerView;
import fi.welnevik.playback.LanguageDrawerView;
import fi.welnevik.playback.PipManager;
import fi.welnevik.playback.PlaybackEvent;
import fi.welnevik.playback.PlaybackEventQuickSwitchObject;
import fi.welnevik.playback.PlayerController;
import fi.welnevik.playback.PlayerStateObject;
import fi.welnevik.playback.PlayerStateViewModel;
import fi.welnevik.playback.QualitySettingsDialog;
import fi.welnevik.playback.SecurityLevelService;
import fi.welnevik.playback.StreamQualityService;
import fi.welnevik.playback.VideoDataObject;
import fi.welnevik.playback.WebBrowser;
import fi.welnevik.util.VideoSize;

import common.DeviceUtils;
import helpers.PartnerInfo;
import helpers.DrawerItemAdapter;
import common.ErrorReporter;
import common.VideoUtils;
import common.LoginRepository;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import common.ErrorDialogFactory;

import org.parceler.Parcel;
import org.parceler.Parcels;

import common.PlaybackErrorDialog;
import prompts.PurchaseEnticementDialog;

import network.ConnectivityChecker;
import se.tv4.tv4play.ui.mobile.BaseActivity;
import common.ShareIntentFactory;
import tools.DeepLinkParser;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PlayerActivity extends BaseActivity {
    private static final String TAG = PlayerActivity.class.getName();

    @Parcel
    public static class AdClosedListener implements WebBrowser.BrowserCloseListener {
        @Override
        public void onBrowserClosed(Activity activity) {
            // The listener keeps no activity reference, so it acts on whatever activity it is
            // handed and only logs for any other type.
            if (!(activity instanceof PlayerActivity)) {
                Log.e(TAG, "Not a PlayerActivity: " + this);
                return;
            }

            PlayerActivity playerActivity = (PlayerActivity) activity;
            if (playerActivity.pipManager != null) {
                playerActivity.pipManager.setEnabled(true);
            }

            playerActivity.eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED, true));
            CustomPlayerView mPlayerView = (CustomPlayerView) playerActivity.findViewById(R.id.player_view);
            mPlayerView.showPlayerControls();
        }
    }

    /**
     * returnUrl and partner come from saved state or the launch intent. They are forwarded to the
     * next player in playVideo and to CastActivity. returnUrl is opened when a finish request
     * arrives with exitMode 2.
     */
    String returnUrl;
    String partner;
    /**
     * exitMode is read on back and on a finishing request. It is saved in onSaveInstanceState,
     * passed to the next player in playVideo, and changed by PiP entry, deep links and the left
     * drawer.
     */
    int exitMode = 0; // 0 = just finish, 1 = open the parent screen, 2 = open the return url

    /**
     * The drawer views are bound in bindDrawerViews only when the layout has a drawer_layout, and
     * otherwise stay null. That is why some callers test drawerLayout for null.
     */
    private DrawerLayout drawerLayout;
    private ListView quickSwitchList;
    private ListView leftDrawerList;
    private TextView quickSwitchHeader;
    private View nextEpisodeView;
    private TextView followingTitle;
    private TextView followingSubtitle;
    private ImageView followingImage;
    private TopRightBannerView followingBanner;
    private TextView followingDescription;
    private View followingLink;
    private View followingExtrasGroup;
    private TextView followingEpisodeTitle;
    private View relatedClipBanner;
    private TextView relatedClipTitle;
    private TextView relatedClipPrompt;
    private ImageView relatedClipImage;
    private View relatedClipCloseArea;
    private LanguageDrawerView languageDrawer;
    /**
     * Holds the single Cast state listener installed by tryStartCasting, so it can be replaced
     * there and removed in onDestroy.
     */
    private CastStateListener castStateListener;

    /**
     * Created in initFromIntentOrBundle, which runs only after the config step in onCreate
     * completes, so it is null before that. subscribeToPlayerEvents returns early while it is
     * null.
     */
    private PlayerController playerController;
    private PlayerStateViewModel stateViewModel;
    /**
     * The controller event subscription. It is replaced on every subscribeToPlayerEvents call and
     * cancelled in onDestroy.
     */
    private Subscription eventsSubscription;
    /**
     * Drives the next-episode panel timer. It is cancelled on PiP entry, on a click in the panel,
     * and when the right drawer closes.
     */
    private Subscription followingSubscription;
    private Subscription relatedClipSubscription;

    /**
     * Both flags are refreshed on each PLAYER_TRACK_CHANGED. onCreateOptionsMenu shows the
     * settings item if either is true.
     */
    private boolean hasQualityOptions;
    private boolean hasL1Security;

    // Rewind offset from the deep link, applied once the track is known
    private long pendingSeekMs = -1;

    /**
     * Non-null only from onStart to onStop on devices where PiP is enabled. It is also cleared
     * before the activity finishes, so every use checks for null.
     */
    @Nullable private PipManager pipManager = null;
    /**
     * The request channel shared with PlayerController and, while in PiP, with the PiP broadcast
     * receiver. Requests from dialogs, drawers and timers are pushed here.
     */
    private PublishSubject<PlaybackEvent> eventSubject = PublishSubject.create();
    /**
     * Follows the first value of each PLAYING_CHANGED pair. It is false until the first such
     * event, so onResume also shows the controls before playback has started.
     */
    private boolean isPlaying = false;
    /**
     * The last PiP state reported. onIdleTimeout skips finishing while it is true, and onStart
     * does not finish other PiP players while this one is in PiP.
     */
    private boolean inPictureInPicture = false;

    /**
     * The two-hour idle timer. It is started on pause or stop and cancelled on play, start, quick
     * switch and destroy.
     */
    private Subscription idleTimerSubscription;
    private View rightDrawerContent;
    private View rightDrawerPanel;

    /**
     * Called after a LoginRequiredException. It waits for login to finish and then retries the
     * same video. An error from the wait goes through the playback error dialog flow.
     */
    private void fetchUserForVideo(Video video) {
        subscriptions.add(LoginRepository.waitForLogin(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> onUserResolvedForVideo(video, user),
                        error -> handlePlaybackError(error)));
    }

    /**
     * A null user means no login was obtained, so playback is ended with a finishing request
     * instead of retried. Otherwise ad eligibility is recomputed for the user before the video is
     * fetched again.
     */
    private void onUserResolvedForVideo(Video video, User user) {
        if (user != null) {
            stateViewModel.setShouldShowAds(VideoUtils.shouldShowAds(user));
            startVideoById(video.getId());
        } else {
            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
        }
    }

    /**
     * Subscribes before fetching so the events from this fetch are handled.
     * subscribeToPlayerEvents drops any earlier subscription, so repeated calls do not handle
     * events twice.
     */
    private void startVideoById(long videoId) {
        subscribeToPlayerEvents();
        playerController.fetchAndStartVideo(videoId);
    }

    /**
     * Used in a flatMap after the config fetch. It stores the fetched item when present and then
     * emits one null, which onUserLoaded receives as its user.
     */
    private static Observable applyConfigItem(ConfigItem item) {
        if (item != null) {
            AppConfig.setConfig(item);
        }
        return Observable.just(null);
    }

    /**
     * Both branches of the login observable in onCreate emit null, so the user stored here is null
     * on that path. Ad eligibility is derived from the same value.
     */
    private void onUserLoaded(Bundle savedInstanceState, User user) {
        stateViewModel.setUser(user);
        stateViewModel.setShouldShowAds(VideoUtils.shouldShowAds(user));
        initFromIntentOrBundle(savedInstanceState);
    }

    /**
     * A failed config fetch does not stop the player: setup continues with no fetched config and
     * no user stored in the view model.
     */
    private void onUserLoadFailed(Bundle savedInstanceState, Throwable error) {
        initFromIntentOrBundle(savedInstanceState);
    }

    /**
     * A null-safe id match, used first to locate the current video in the quick-switch list.
     */
    private static boolean isSameVideoById(Video current, Video candidate) {
        return candidate != null && current != null && candidate.getId() == current.getId();
    }

    /**
     * The fallback match, used when no id matches. It compares a candidate's id with the current
     * video's fps25 value, so a list entry with that id is marked as current.
     */
    private static boolean isSameVideoByFps(@Nullable Video current, @Nullable Video candidate) {
        return candidate != null && current != null && candidate.getId() == current.fps25;
    }

    /**
     * Hands playback to CastActivity, passing returnUrl and partner along so exits behave the same
     * there, and then finishes this activity. The finishing request carries false, so
     * handlePlaybackEvent does not also call finish for it. finish is called directly below after
     * pipManager is cleared.
     */
    private void startCastActivity(long videoId) {
        Intent intent = new Intent(this, CastActivity.class);
        CastMediaController.CastStartOptions options = new CastMediaController.CastStartOptions(videoId);

        // Only dynamic streams pass a position. For example, a dynamic stream at 90000 ms gives
        // setPlayPosition(90000) with forced start. Any other stream leaves -1 and the options
        // carry just the id.
        long position = stateViewModel.isDynamic() ? stateViewModel.getPosition() : -1;
        if (position != -1) {
            options.setPlayPosition(position);
            options.setForceStart(true);
        }
        intent.putExtra("extra_cast_start_options", Parcels.wrap(options));
        intent.putExtra("extra_return_url", returnUrl);
        intent.putExtra("extra_partner", partner);
        startActivity(intent);

        Log.d(TAG, "REQUEST FINISH");
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, false));
        pipManager = null;
        finish();
    }

    /**
     * Entering PiP sets exitMode to 1, so a later finish navigates to the parent screen. It also
     * cancels a running next-episode countdown and closes the drawers. The PiP receiver is
     * registered only while in PiP and is given eventSubject, so its actions become playback
     * requests.
     */
    private void onPipModeChanged(boolean isInPiP) {
        inPictureInPicture = isInPiP;

        if (isInPiP) {
            exitMode = 1;
            // Remove the current next video dialog, if any
            if (followingSubscription != null) followingSubscription.unsubscribe();
            if (drawerLayout != null) drawerLayout.closeDrawers();
        }

        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.PIP_MODE_CHANGED, isInPiP));

        if (pipManager != null) {
            if (isInPiP) {
                pipManager.registerPipReceiver(eventSubject);
            } else {
                pipManager.unregisterPipReceiver();
            }
        }
    }

    /**
     * Moves the player controls behind the window, disables PiP and pauses playback while the ad
     * page is open. AdClosedListener undoes each of these when the browser closes.
     */
    private void openAdInBrowser(String adUrl) {
        CustomPlayerView mPlayerView = (CustomPlayerView) findViewById(R.id.player_view);
        mPlayerView.onPlayerControlsBehindWindow();

        if (pipManager != null) {
            pipManager.setEnabled(false);
        }
        WebBrowser.open(this, adUrl, new AdClosedListener());
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
    }

    /**
     * Stops playback with a false finishing request, so this method does not call finish itself.
     * It then opens MainActivity on the chosen content. A Category passes category_id; any other
     * content passes asset_id, both as strings. CLEAR_TOP removes activities above an existing
     * MainActivity in its task.
     */
    private void openMainWithContent(ContentObject category) {
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, false));

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("player_launch", true);

        if (category instanceof Category) {
            intent.putExtra("category_id", String.valueOf(category.getId()));
        } else {
            intent.putExtra("asset_id", String.valueOf(category.getId()));
        }
        startActivity(intent);
    }

    /**
     * The three right-drawer panels share one container. Each call hides all three and shows the
     * target. The language panel gets a white background and wraps its content; the other two get
     * a dark background and the fixed player_drawer_width.
     */
    private void showDrawerPanel(View target) {
        // Hide all existent panels
        quickSwitchList.setVisibility(View.GONE);
        languageDrawer.setVisibility(View.GONE);
        nextEpisodeView.setVisibility(View.GONE);

        // Show the target panel
        target.setVisibility(View.VISIBLE);

        // Manage styles depending on which panel we are showing
        int panelColor = target == languageDrawer ? R.color.color_white : R.color.background_dark;
        rightDrawerPanel.setBackgroundResource(panelColor);
        int width = target == languageDrawer ? ViewGroup.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(R.dimen.player_drawer_width);

        ViewGroup.LayoutParams layoutParams = rightDrawerContent.getLayoutParams();
        layoutParams.width = width;
        // The open call below is posted to the drawer's queue, so it runs after this width and
        // visibility change has been applied.
        rightDrawerContent.setLayoutParams(layoutParams);

        // Show right drawer
        drawerLayout.post(this::openRightDrawer);
    }

    private void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Plays another video by starting a new PlayerActivity instead of reusing this one. The
     * current exitMode is forwarded to the new player and reset to 0 here. As a result, the
     * finishing request below only closes this activity and does not navigate to the parent screen
     * or to returnUrl. A null video is ignored.
     */
    private void playVideo(Video video) {
        if (video == null) return;

        int prevExitMode = exitMode;
        exitMode = 0;

        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("extra_asset_id", video.getId());
        intent.putExtra("exit_mode", prevExitMode);
        intent.putExtra("return_url", returnUrl);
        intent.putExtra("partner", partner);

        Video existingVideo = stateViewModel.getVideo();
        // Zoom carries over only when the new video shares the current video's main category and
        // zoom is on. For example, the next episode of the same show keeps zoom, but a film from
        // another category does not.
        if (existingVideo != null && existingVideo.getMainCategoryId() == video.getMainCategoryId() && stateViewModel.isResizeModeZoomed()) {
            intent.putExtra("resizeModeZoom", true);
        }

        // When this player is not the task root, the new player starts in a new task placed above
        // home.
        if (!isTaskRoot()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        }

        startActivity(intent);
    }

    /**
     * Builds the left drawer, which is opened on back when exitMode is 2. The partner name comes
     * first when the partner is known, and the app name after it. onDrawerItemClicked depends on
     * that order.
     */
    private void populateLeftDrawer() {

        ArrayList<String> list = new ArrayList<>();

        // Add partner name to the drawer
        PartnerInfo partnerInfo = PartnerInfo.find(partner);
        if (partnerInfo != null) {
            list.add(partnerInfo.getName());
        }
        // Add app name to the drawer
        list.add(getString(R.string.app_name));

        // Inflate the drawer with the provided adapter
        DrawerItemAdapter adapter = new DrawerItemAdapter(leftDrawerList.getContext(), R.layout.video_drawer_item, list);
        leftDrawerList.setAdapter(adapter);

        leftDrawerList.setOnItemClickListener((parent, view, position, id) ->
                onDrawerItemClicked(partnerInfo, parent, view, position, id));
    }

    /**
     * Position 0 with a known partner sets exitMode 2, so finishing opens returnUrl. Any other
     * entry, or no known partner, sets exitMode 1 for the parent screen. For example, with a
     * partner the list is [partner, app], and tapping index 1 gives exitMode 1.
     */
    private void onDrawerItemClicked(PartnerInfo partnerInfo, AdapterView<?> parent, View view, int position, long id) {
        if (partnerInfo == null || position != 0) { // Back to the app's parent screen
            exitMode = 1;
        } else {
            exitMode = 2;
        }
        // Finish and close drawer
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
        drawerLayout.closeDrawers();
    }

    /**
     * Returns true only when a Cast session is already connected and CastActivity was started.
     * Otherwise it installs a listener that hands over once a connection is made, and returns
     * false so the caller plays locally. Any previous listener is removed first, so at most one
     * stays registered. Devices without Cast support return false at once.
     */
    private boolean tryStartCasting(long videoId) {
        if (!DeviceUtils.isCastSupported(this)) {
            return false;
        }

        CastContext castContext = CastContext.getSharedInstance(this);

        // If already exists, make sure it won't be doubled
        if (castStateListener != null) {
            castContext.removeCastStateListener(castStateListener);
        }

        if (castContext.getCastState() == CastState.CONNECTED) {
            Log.d(TAG, "CastState CONNECTED, start casting");

            startCastActivity(videoId);
            return true;
        } else {
            castStateListener = state -> onCastStateChanged(videoId, state);
            castContext.addCastStateListener(castStateListener);
            return false;
        }
    }

    /**
     * On connection, the id of the video already loaded is preferred. A connection made
     * mid-playback therefore casts what is playing, not the id first requested.
     */
    private void onCastStateChanged(long videoId, int state) {
        switch (state) {
            case CastState.CONNECTED:
                Video video = stateViewModel.getVideo();
                long actualVideoId = video != null ? video.getId() : videoId;

                startCastActivity(actualVideoId);
                break;
            case CastState.CONNECTING:
                // CONNECTING_TO_CAST is sent only when no session is connected yet, which avoids a
                // connecting event for an already live session.
                Session currSession = CastContext.getSharedInstance(PlayerActivity.this).getSessionManager().getCurrentSession();
                if (currSession == null || !currSession.isConnected()) {
                    eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.CONNECTING_TO_CAST));
                }
                break;
            // Every other state reports CAST_CONNECTION_LOST, including not connected, no devices
            // and any unlisted value. handlePlaybackEvent itself takes no action for that event.
            case CastState.NOT_CONNECTED:
            case CastState.NO_DEVICES_AVAILABLE:
            default:
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.CAST_CONNECTION_LOST));
                break;
        }
    }

    /**
     * Decides what to play and how to exit, then creates the controller and starts. Deep-link
     * query parameters are read whenever the intent has data, even on restore. Saved state takes
     * priority: when it holds an asset id, the intent extras are not read. Otherwise the id comes
     * from the extra_asset_id extra and then from the URI. When all sources fail, an error is
     * shown instead of playing.
     */
    private void initFromIntentOrBundle(final Bundle savedInstanceState) {
        long assetId = -1;
        boolean noAds = false;
        boolean shouldZoom = false;

        Intent intent = getIntent();
        Uri data = null;

        if (intent != null) {
            data = intent.getData();
        }

        if (data != null) {
            noAds = data.getBooleanQueryParameter("noAds", false);
            // Optional rewind offset in milliseconds
            try {
                String rewindMsParameter = data.getQueryParameter("rewindMs");
                // A limit of at most 7 characters keeps the value at or below 9999999 ms. Text
                // that is not a number throws and is only logged, leaving pendingSeekMs at -1. For
                // example, rewindMs=60000 sets pendingSeekMs to 60000. The seek happens later, in
                // the PLAYER_TRACK_CHANGED case.
                if ((rewindMsParameter != null) && !TextUtils.isEmpty(rewindMsParameter) && rewindMsParameter.length() <= 7) {
                    pendingSeekMs = Long.parseLong(rewindMsParameter);
                }
            } catch(Exception e) {
                Log.d(TAG, "Wrong type of input for queryparameter 'seekRange'");
            }
        }

        // exit_mode reads as 0 when the bundle lacks it. Zoom is taken from the bundle on restore
        // and from the intent otherwise.
        if (savedInstanceState != null) {
            assetId = savedInstanceState.getLong("extra_asset_id", -1);
            exitMode = savedInstanceState.getInt("exit_mode");
            returnUrl = savedInstanceState.getString("return_url");
            partner = savedInstanceState.getString("partner");
            shouldZoom = savedInstanceState.getBoolean("resizeModeZoom", false);
        } else if (intent != null) {
            shouldZoom = intent.getBooleanExtra("resizeModeZoom", false);
        }

        // Pass create arguments to the controller
        playerController = new PlayerController(this, findViewById(android.R.id.content), eventSubject,
                noAds, shouldZoom);

        // Start any drawer related view bind actions
        bindDrawerViews();

        // -1 means nothing usable was restored. This includes state saved while no video was
        // loaded, since onSaveInstanceState writes -1 then.
        if (assetId != -1) {
            // Status was restored from bundle
            startPlaybackOrCast(assetId);
        } else if (intent != null) {
            assetId = intent.getLongExtra("extra_asset_id", -1);
            // An exit_mode extra replaces the field's current value; without it the field keeps
            // its default of 0.
            exitMode = intent.getIntExtra("exit_mode", exitMode);
            partner = intent.getStringExtra("partner");
            String extrasSuite = "intent";

            String returnBundleUrl = intent.getStringExtra("return_url");
            returnUrl = returnBundleUrl;

            // No id extra means the activity was opened from a link. The URI is attached as an
            // error-reporting key before DeepLinkParser tries to read an id from it.
            if (assetId == -1) {
                ErrorReporter.setCustomKey("Asset status", "OPENED_VIA_LINK");
                ErrorReporter.setCustomKey("Asset url", data != null ? data.toString() : "invalid_url");
                assetId = DeepLinkParser.parseAssetId(data);

                // For links, returnToOrigin=true sets exitMode 0, so finishing just closes the
                // player. Otherwise exitMode 1 sends the user to the parent screen. This overrides
                // any exit_mode extra read above.
                if (assetId != -1 && data != null) {
                    // Exit mode depends on whether returning to origin was requested
                    boolean returnToOrigin = data.getBooleanQueryParameter("returnToOrigin", false);
                    if (!returnToOrigin) {
                        exitMode = 1;
                    } else {
                        exitMode = 0;
                    }
                }
                extrasSuite = "uri";
            }

            // extrasSuite names the source that failed, "intent" or "uri", inside the error
            // message.
            if (assetId == -1) {
                handlePlaybackError(new Exception("Asset id is 0 from " + extrasSuite));
            } else {
                startPlaybackOrCast(assetId);
            }
        }
    }

    /**
     * Drops any prior subscription before making a new one, so it can be called from both onStart
     * and startVideoById. Events are handled on the main thread. A RuntimeException from one
     * handler is reported and caught here, so later events still arrive. An error from the stream
     * itself is reported and ends the subscription.
     */
    private void subscribeToPlayerEvents() {
        if (eventsSubscription != null) eventsSubscription.unsubscribe();

        if (playerController == null) return;
        eventsSubscription = playerController
                .getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    try {
                        handlePlaybackEvent(event);
                    } catch (RuntimeException e) {
                        ErrorReporter.logException(e);
                    }
                }, ErrorReporter::logException);
    }

    /**
     * Dispatches controller events on the main thread. Cases either update the screen, start
     * another activity, or turn the event into a new request on eventSubject.
     */
    private void handlePlaybackEvent(PlaybackEvent event) {
        switch (event.getType()) {
            // Near the end of content, if no next-episode timer is running and no related clip
            // exists, playback finishes at once, and the same happens without a drawer layout. If
            // a related clip exists, its banner is shown. If only the timer is running, nothing
            // happens here and the timer or the drawer closing decides.
            case FINISH_PLAYBACK_WARNING:
                boolean isFollowingSubscriptionActive = followingSubscription != null && !followingSubscription.isUnsubscribed();
                boolean isRelatedClipActive = stateViewModel != null && stateViewModel.getRecommendedClip() != null;
                boolean finishWithoutWarning = !isFollowingSubscriptionActive && !isRelatedClipActive;

                if (drawerLayout == null || finishWithoutWarning) {
                    eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
                } else {
                    if (isRelatedClipActive) {
                        showRelatedClip(stateViewModel.getRecommendedClip());
                    }
                }
                break;
            // PiP is enabled only once a video has been fetched, and the menu is rebuilt so the
            // share item reflects the new video.
            case FETCHED_VIDEO:
                // Enable PiP mode
                if (pipManager != null) {
                    pipManager.setEnabled(true);
                }

                invalidateOptionsMenu();
                break;
            // For a live stream already in progress, the start-position dialog is shown. This is
            // skipped when the data overrides the live offset, or when the view model holds a
            // position override restored in onCreate. In that case the data is re-sent straight
            // away as FETCHED_VIDEO.
            case FETCHED_VIDEO_LIVE_IN_PROGRESS:
                final VideoDataObject videoData = (VideoDataObject) event.getValue();
                if (videoData.isOverrideLiveOffset() || stateViewModel.isOverrideLivePositionMs()) {
                    eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FETCHED_VIDEO, videoData));
                } else {
                    showLiveStartDialog(videoData);
                }
                break;
            case NEXT_VIDEO_PROMPT_REQUESTED:
                showNextVideoPrompt();
                break;
            // playVideo ignores a null value.
            case NEW_VIDEO_REQUESTED:
                Video video = (Video) event.getValue();
                playVideo(video);
                break;
            // The language panel opens only when the view model reports language choices.
            // onLanguageSelected sends the chosen locale and closes the drawer.
            case SUBTITLEVIEW_REQUESTED:
                if (stateViewModel.hasLanguageChoices()) {
                    List audioLanguages = stateViewModel.getAudioLanguages();
                    String selectedAudioLanguage = stateViewModel.getSelectedAudioLanguage();
                    List subtitleLocales = stateViewModel.getSubtitleLocales();

                    languageDrawer.setData(audioLanguages, selectedAudioLanguage, subtitleLocales, this::onLanguageSelected);

                    showDrawerPanel(languageDrawer);
                }
                break;
            case CAST_CONNECTION_LOST:
                break;
            case PLAYER_ERROR:
                Throwable error = (Throwable) event.getValue();
                handlePlaybackError(error);
                break;
            case ERROR:
                ErrorType.Type errorType = (ErrorType.Type) event.getValue();
                showErrorDialog(errorType, true);
                break;
            // The pair's first value becomes isPlaying and also drives the idle timer: playing
            // cancels it, not playing starts it. Both values go to the PiP play/pause icon.
            case PLAYING_CHANGED:
                Pair<Boolean, Boolean> playingPair = (Pair<Boolean, Boolean>) event.getValue();

                // Update the PiP play/pause action
                if (pipManager != null) {
                    pipManager.updatePipIcon(playingPair.first, playingPair.second);
                }

                isPlaying = playingPair.first;

                if (isPlaying) {
                    cancelIdleTimer();
                } else {
                    startIdleTimer();
                }
                break;
            // A deep-link rewind is applied once, on the first track change where the stream is
            // dynamic and longer than the offset. The target counts back from the duration:
            // duration 3600000 with pendingSeekMs 600000 seeks to 3000000. If the condition fails,
            // the offset stays pending for later track changes.
            case PLAYER_TRACK_CHANGED:
                if (pendingSeekMs > 0 && VideoUtils.isRewindSupported()) {
                    // Handle pending seek request
                    long duration = stateViewModel.getDuration();

                    if (stateViewModel.isDynamic() && duration > pendingSeekMs) {
                        long seekOffsetMs = pendingSeekMs;
                        pendingSeekMs = -1;
                        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_REQUESTED, duration - seekOffsetMs));
                    }
                }
                // Each track change refreshes the quality and L1 flags, and the menu is rebuilt so
                // the settings item follows them.
                PlayerStateObject stateObject = (PlayerStateObject) event.getValue();
                hasQualityOptions = StreamQualityService.hasQualities(stateViewModel.isDynamic());
                hasL1Security = stateObject.getDeviceSecurityLevel() == SecurityLevelService.SecurityLevel.L1;
                invalidateOptionsMenu();
                break;
            // Only a String value is treated as an ad URL; other values are ignored.
            case AD_CLICKED:
                if (event.getValue() instanceof String) {
                    openAdInBrowser((String) event.getValue());
                }
                break;
            // Back follows exitMode. Values 0 and 1 send a finishing request, where 1 then opens
            // the parent screen. Value 2 opens the left drawer, so the user chooses between
            // returnUrl and the app's parent screen. Other values do nothing.
            case BACK_REQUESTED:
                if (exitMode == 0 || exitMode == 1) {
                    eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
                } else if (exitMode == 2) {
                    populateLeftDrawer();
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            // The time is recorded first. A valid backup video data holding a DRM key is preferred
            // and is cleared before use, so it serves one restart only. Without it, the whole
            // activity is recreated.
            case PLAYER_RESTART_REQUESTED:
                stateViewModel.setLastBackgroundTimeMs(System.currentTimeMillis());
                VideoDataObject restartVideoData = playerController.getValidBackupDrmKeyVideoData();
                if (restartVideoData != null) {
                    // Use the backup video data (containing DRM key).
                    Log.d(TAG, "DAI Restart video from backup video data");
                    playerController.clearBackupDrmKeyVideoData();
                    playerController.startVideo(restartVideoData);
                } else {
                    Log.d(TAG, "DAI Restart video without backup video data!");
                    recreate();
                }
                break;
            // Login errors wait for login and retry the video. Missing rights show the purchase
            // prompt. Every other throwable goes to the error dialog flow.
            case VIDEO_PLAYBACK_ERROR:
                Throwable throwable = (Throwable) event.getValue();
                Log.d(TAG, "Failed to fetch videos: " + Log.getStackTraceString(throwable));

                if (throwable instanceof LoginRequiredException) {
                    LoginRequiredException e = (LoginRequiredException) throwable;
                    fetchUserForVideo(e.getVideo());
                } else if (throwable instanceof NoRequiredRights) {
                    NoRequiredRights e = (NoRequiredRights) throwable;
                    showPurchaseEnticement(e.getVideo());
                } else {
                    Log.e(Application.appName, Log.getStackTraceString(throwable));
                    handlePlaybackError(throwable);
                }
                break;
            // Only a true value acts here; false requests end without a finish call from this
            // method. pipManager is cleared first. exitMode 1 resets to 0, finishes, and rebuilds
            // the parent screen with its back stack. exitMode 2 finishes and opens returnUrl in
            // whatever app handles it. exitMode 0 just finishes, and other values do nothing.
            case FINISH_PLAYBACK_REQUESTED:
                boolean shouldFinish = (boolean) event.getValue();

                if (shouldFinish) {
                    pipManager = null;

                    switch (exitMode) {
                        case 1:
                            exitMode = 0;
                            finish();
                            // Navigate to the parent screen
                            Intent upIntent = NavUtils.getParentActivityIntent(this);

                            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                            break;
                        case 2:
                            finish();

                            Uri uri = Uri.parse(returnUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            break;
                        case 0:
                            finish();
                            break;
                        default:
                    }
                }
                break;
            case CONNECTING_TO_CAST:
                break;
            // A quick switch is in progress, so the idle timer is cancelled and its reference
            // dropped.
            case VIDEO_QUICKSWITCH_REQUESTED:
                cancelIdleTimer();
                idleTimerSubscription = null;
                break;
            case PIP_MODE_CHANGED:
                break;
            // Ignored unless the value is a quick-switch object with a non-empty video list. In
            // that case the list is filled and shown as the right-drawer panel.
            case QUICKSWITCH_VIEW_REQUESTED:
                if (!(event.getValue() instanceof PlaybackEventQuickSwitchObject)) {
                    break;
                }
                PlaybackEventQuickSwitchObject returnObject = (PlaybackEventQuickSwitchObject) event.getValue();
                List<Video> returnVideos = returnObject.getVideos();

                if (returnVideos == null || returnVideos.isEmpty()) {
                    break;
                }

                populateQuickSwitchDrawer(returnVideos, returnObject.getCategory(), returnObject.getCurrentProgress());
                showDrawerPanel(quickSwitchList);
                break;
            // Video size changes update the PiP aspect ratio, but only while a PipManager exists.
            case PLAYER_QOS_VIDEO_SIZE:
                if (pipManager != null) {
                    VideoSize videoSize = (VideoSize) event.getValue();
                    pipManager.updateAspectRatio(videoSize);
                }
                break;
            default:
        }
    }

    /**
     * Turns the drawer choice into an audio or subtitle request carrying the chosen locale, then
     * closes the drawer.
     */
    private void onLanguageSelected(LanguageDrawerView.SelectedLanguage selectedLanguage) {
        switch (selectedLanguage.getType()) {
            case AUDIO:
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AUDIO_LANGUAGE_REQUESTED, selectedLanguage.getLocale()));
                break;
            case SUBTITLE:
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SUBTITLE_REQUESTED, selectedLanguage.getLocale()));
                break;
        }

        drawerLayout.closeDrawers();
    }

    /**
     * A quality change is sent as STREAM_QUALITY_CHANGE_REQUESTED. A security level change is sent
     * as REINITIALIZE_PLAYBACK, which restarts playback setup.
     */
    private void onQualitySettingsChanged(QualitySettingsDialog.SettingsChanged settingsChanged) {
        switch (settingsChanged) {
            case QUALITY:
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.STREAM_QUALITY_CHANGE_REQUESTED));
                break;
            case SECURITY_LEVEL:
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.REINITIALIZE_PLAYBACK));
                break;
        }
    }

    /**
     * Back is routed as BACK_REQUESTED instead of calling finish, so the exitMode rules in
     * handlePlaybackEvent apply. Nothing is sent once the activity is finishing or destroyed.
     */
    private void handleBackRequest() {
        try {
            if (!this.isFinishing() && !this.isDestroyed()) {
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.BACK_REQUESTED, true));
            }
        } catch (Exception e) {
            // Something really unexpected. nothing we can handle
            return;
        }
    }

    /**
     * Only the first dialog result is used. Confirming finishes playback, and an error in the
     * result stream goes through the error dialog flow.
     */
    private void showPurchaseEnticement(@Nullable Video video) {
        PurchaseEnticementDialog dialog = PurchaseEnticementDialog.newInstance(video);
        subscriptions.add(dialog.getResultObservable().take(1)
                .subscribe(
                        aVoid -> onPurchaseConfirmed(aVoid),
                        error -> handlePlaybackError(error)
                ));

        dialog.show(getSupportFragmentManager(), "purchase_enticement_dialog");
    }

    private void onPurchaseConfirmed(Void aVoid) {
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
    }

    private boolean isConnected() {
        return ConnectivityChecker.isConnected(this);
    }

    /**
     * Maps the throwable to an ErrorType and shows the matching dialog. DRM, not-available,
     * unknown, general, unsupported-device and asset errors are also sent to the error reporter,
     * some with extra keys. Unlisted types show the network dialog when offline, and otherwise
     * report and show the unknown-error dialog.
     */
    private void handlePlaybackError(Throwable throwable) {
        Video video = stateViewModel.getVideo();
        // The asset id is used only in log messages. It comes from the loaded video, then the
        // launch extra, and is 0 if neither is present.
        long assetId = video != null ? video.getId() : getIntent().getLongExtra("extra_asset_id", 0);

        ErrorType.Type errorType = ErrorType.getErrorType(this, throwable);

        switch (errorType) {
            case PLAYBACK_NETWORK:
            case GEO_LOCATION:
            case PROXY_BLOCKED:
                showErrorDialog(errorType, true);
                break;
            case DRM:
                ErrorReporter.log(TAG, unsupportedReasonName(throwable));
                ErrorReporter.setCustomKey("error code", String.valueOf(errorType.getErrorCode()));
                ErrorReporter.report(throwable);
                showErrorDialog(errorType, true);
                break;
            case NOT_AVAILABLE:
                ErrorReporter.report(throwable);
                showErrorDialog(errorType, true);
                break;
            case DECODER_EXCEPTION:
                showErrorDialog(errorType, true);
                break;
            case UNKNOWN_ERROR:
                ErrorReporter.log(Application.appName, "Unknown exception in " + assetId + ". Error message: " + throwable.getMessage());
                ErrorReporter.setCustomKey("error code", String.valueOf(errorType.getErrorCode()));
                ErrorReporter.report(throwable);

                Log.e(Application.appName, "Could not playback content", throwable);
                showErrorDialog(errorType, true);
                break;
            case PLAYBACK_GENERAL:
                ErrorReporter.log(TAG, "Unknown playback exception, " + throwable.getMessage());
                ErrorReporter.report(throwable);
                showErrorDialog(errorType, true);
                break;
            case UNSUPPORTED_DEVICE:
                ErrorReporter.setCustomKey("Unsupported reason", unsupportedReasonName(throwable));
                ErrorReporter.report(throwable);
                // Only an UnsupportedDeviceException carries a reason. Any other throwable mapped
                // to UNSUPPORTED_DEVICE is shown with the ROOTED reason.
                UnsupportedDeviceException.UnsupportedDeviceReasonType reason = throwable instanceof UnsupportedDeviceException
                        ? ((UnsupportedDeviceException) throwable).getReason()
                        : UnsupportedDeviceException.UnsupportedDeviceReasonType.ROOTED;
                showUnsupportedDeviceDialog(reason);
                break;
            case ASSET_ERROR:
                ErrorReporter.setCustomKey("error code", String.valueOf(errorType.getErrorCode()));
                ErrorReporter.report(throwable);
                showErrorDialog(errorType, true);
                break;
            default:
                if (!isConnected()) {
                    showErrorDialog(ErrorType.Type.PLAYBACK_NETWORK, true);
                } else {
                    ErrorReporter.log(Application.appName, "Unknown exception in " + assetId + ". Error message: " + throwable.getMessage());
                    ErrorReporter.report(throwable);

                    Log.e(Application.appName, "Could not playback content", throwable);
                    showErrorDialog(ErrorType.Type.UNKNOWN_ERROR, true);
                }
        }
    }

    /**
     * Returns an empty string when the throwable has no unsupported-device reason.
     */
    private String unsupportedReasonName(Throwable throwable) {
        return throwable instanceof UnsupportedDeviceException
                ? ((UnsupportedDeviceException) throwable).getReason().name()
                : "";
    }

    /**
     * Uses the same error_dialog tag as showErrorDialog. While this dialog is added, later
     * playback error dialogs are skipped.
     */
    private void showUnsupportedDeviceDialog(UnsupportedDeviceException.UnsupportedDeviceReasonType reason) {
        try {
            ErrorDialogFactory.create(reason).show(getSupportFragmentManager(), "error_dialog");
        } catch (IllegalStateException ignored) {
            // Fragment commit may fail after the activity state is saved
        }
    }

    /**
     * Shows at most one error dialog: an added fragment under error_dialog blocks any new one.
     * With a non-empty returnUrl and exitMode 2, the dialog is built with that URL instead of the
     * close flag. Calls after destroy do nothing.
     */
    private void showErrorDialog(ErrorType.Type errorType, boolean shouldClosePlayer) {
        if (isDestroyed()) {
            return;
        }

        Log.d(Application.appName, "Trying to show error dialog " + errorType);

        Fragment prev = getSupportFragmentManager().findFragmentByTag("error_dialog");
        if (prev == null || !prev.isAdded()) {
            Log.d(Application.appName, "Showing error dialog " + errorType);
            try {
                if (!TextUtils.isEmpty(returnUrl) && exitMode == 2) {
                    PlaybackErrorDialog.withReturnUrl(errorType, returnUrl)
                            .show(getSupportFragmentManager(), "error_dialog");
                } else {
                    PlaybackErrorDialog.create(errorType, shouldClosePlayer)
                            .show(getSupportFragmentManager(), "error_dialog");
                }
            } catch (IllegalStateException e) {
                // Fragment commit may fail after the activity state is saved
                Log.e(Application.appName, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * PiP is disabled while the user chooses. The choice re-sends the data as FETCHED_VIDEO, with
     * startFromBeginning set only for BEGINNING. The FETCHED_VIDEO case in handlePlaybackEvent
     * turns PiP back on when that event arrives. Nothing is shown once finishing or destroyed.
     */
    private void showLiveStartDialog(final VideoDataObject videoData) {
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        if (pipManager != null) {
            pipManager.setEnabled(false);
        }

        LiveStartPositionDialog dialog = new LiveStartPositionDialog();
        dialog.setPositionListener(position -> {
            if (position == LiveStartPositionDialog.Position.BEGINNING) {
                videoData.setStartFromBeginning(true);
            }

            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FETCHED_VIDEO, videoData));
        });
        dialog.show(getSupportFragmentManager(), "settings_dialog");
    }

    /**
     * Skipped while in PiP. A playable next episode, type 0 with a countdown, is preferred over a
     * playable recommendation, type 1. If neither is playable, no panel opens.
     */
    private void showNextVideoPrompt() {
        if (PipManager.isPipSupported(this) && isInPictureInPictureMode()) {
            // If PiP mode was entered, skip the next video prompt
            return;
        }

        // Show the next episode, if one exists
        Video nextVideo = stateViewModel.getNextEpisode().getValue();
        Video recommendedMovie = stateViewModel.getRecommendedWatchNextVideo();
        if (nextVideo != null && nextVideo.isPlayable()) {
            showFollowingVideo(nextVideo, 0);
            showDrawerPanel(nextEpisodeView);
        } else if (recommendedMovie != null && recommendedMovie.isPlayable()) {
            // Otherwise, show the recommended video
            showFollowingVideo(recommendedMovie, 1);
            showDrawerPanel(nextEpisodeView);
        }
    }

    /**
     * Fills the next-video panel. Tapping the image plays the video after cancelling the panel's
     * timer. Type 0 counts down from 10 and plays at zero. Type 1 shows series or movie details
     * with a link into the main screen and runs a timer that can finish playback. Both set
     * followingSubscription, which drawer close and PiP entry cancel.
     */
    private void showFollowingVideo(Video nextVideo, int nextVideoType) {
        followingImage.setOnClickListener(view -> onFollowingClicked(nextVideo, view));

        if (nextVideoType == 0) {
            // Next episode with a countdown
            followingExtrasGroup.setVisibility(View.GONE);
            followingSubtitle.setText(nextVideo.getSubtitle());
            followingTitle.setText(getString(R.string.following_episode, 10));
            // interval emits 0, 1, 2 and so on. These are mapped to 10 minus the tick and limited
            // to 11 values, so the title counts 10 down to 0 over ten seconds. For example, tick 7
            // shows 3.
            followingSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .map(time -> remainingEpisodeSeconds(10, time))
                    .take(11)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            count -> onEpisodeCountdownTick(nextVideo, count),
                            error -> onEpisodeCountdownError(error)
                    );
            // The timer is also added to the activity's subscriptions, so onDestroy cancels it as
            // well.
            subscriptions.add(followingSubscription);
        } else if (nextVideoType == 1) {
            followingTitle.setText(R.string.following_recommendation);
            // Recommendation within a series
            Category nextCategory = stateViewModel.getRecommendedWatchNextCategory();
            // With a recommended category, the panel links to the series and also shows the
            // episode title. Without one, it describes and links to the movie itself.
            if (nextCategory != null) {
                followingSubtitle.setText(getString(R.string.following_recommendation_series, nextVideo.getTitle()));
                followingDescription.setText(nextCategory.getDescription());
                followingLink.setOnClickListener(view -> onRecommendedSeriesClicked(nextCategory, view));

                // Show next episode title
                followingEpisodeTitle.setVisibility(View.VISIBLE);
                followingEpisodeTitle.setText(nextVideo.getSubtitle());
            } else {
                followingSubtitle.setText(getString(R.string.following_recommendation_movie, nextVideo.getTitle()));
                followingDescription.setText(nextVideo.getDescription());
                followingLink.setOnClickListener(view -> onRecommendedMovieClicked(nextVideo, view));
            }
            followingExtrasGroup.setVisibility(View.VISIBLE);

            // Finish playback once the drawer has stayed open 25 seconds after the content ended
            followingSubscription = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(t -> shouldAutoAdvance(t))
                    .take(1)
                    .subscribe(
                            ms -> onAutoAdvanceTimeout(ms),
                            PlayerActivity::logFollowingError
                    );
            // The filter checks the drawer, the content end and the tick count on every tick.
            // Playback finishes on the first tick from 25 onward where the drawer is open and
            // content has ended, and take(1) then stops the timer.
            subscriptions.add(followingSubscription);
        } else {
            // Any other type clears the texts and hides the extras, but the image below is still
            // loaded.
            followingTitle.setText(null);
            followingSubtitle.setText(null);
            followingExtrasGroup.setVisibility(View.GONE);
        }

        Glide.with(this).load(new ImageList(nextVideo.getImages(true)))
                .placeholder(R.drawable.image_placeholder)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(followingImage);
    }

    /**
     * Example: initialSeconds 10 and tick 3 return 7.
     */
    private static Long remainingEpisodeSeconds(int initialSeconds, Long seconds) {
        return initialSeconds - seconds;
    }

    /**
     * At zero, the episode plays only if the right drawer is still open. Closing the drawer
     * earlier cancels the timer anyway.
     */
    private void onEpisodeCountdownTick(Video nextVideo, Long seconds) {
        followingTitle.setText(getString(R.string.following_episode, seconds));
        if (seconds == 0 && drawerLayout.isDrawerOpen(rightDrawerPanel)) {
            playVideo(nextVideo);
        }
    }

    /**
     * ms is the tick count of a one-second interval, so 25 means 25 seconds after the timer
     * started, not after the content ended.
     */
    private Boolean shouldAutoAdvance(Long ms) {
        return drawerLayout.isDrawerOpen(rightDrawerPanel)
                && stateViewModel.isContentEnded()
                && ms >= 25;
    }

    private void onAutoAdvanceTimeout(Long aLong) {
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
    }

    /**
     * Cancels the countdown first, so its zero tick cannot start the same video again.
     */
    private void onFollowingClicked(Video nextVideo, View view) {
        if (followingSubscription != null) followingSubscription.unsubscribe();

        playVideo(nextVideo);
    }

    private void onRecommendedMovieClicked(Video nextVideo, View view) {
        openMainWithContent(nextVideo);
    }

    private void onRecommendedSeriesClicked(Category nextCategory, View view) {
        openMainWithContent(nextCategory);
    }

    private static void onEpisodeCountdownError(Throwable throwable) {
    }

    private static void logFollowingError(Throwable throwable) {
    }

    /**
     * The dialog receives whether the stream is dynamic and whether L1 security is available. Only
     * its first result is acted on.
     */
    private void showQualitySettings() {
        QualitySettingsDialog dialog = QualitySettingsDialog.getInstance(stateViewModel.isDynamic(), hasL1Security);
        subscriptions.add(dialog.getQualityObservable().take(1)
                .subscribe(
                        settingsChanged -> onQualitySettingsChanged(settingsChanged), error -> logSettingsError(error)
                ));

        dialog.show(getSupportFragmentManager(), "settings_dialog");
    }

    private static void logSettingsError(Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
    }

    /**
     * Titles the quick-switch list and fills it. The header is inflated once and only its text
     * changes on later calls. Because it is a list header, every list position is shifted by the
     * header count.
     */
    private void populateQuickSwitchDrawer(List<Video> videos, Category category, float currentProgress) {
        Video currentVideo = stateViewModel.getVideo();
        String title;
        if (currentVideo != null) {
            title = VideoUtils.getQuickSwitchTitle(getApplicationContext(), currentVideo,
                    PlaybackEvent.EventType.QUICKSWITCH_VIEW_REQUESTED, category);
        } else {
            title = null;
        }

        // Fall back to the category title and then to a generic title
        if (TextUtils.isEmpty(title)) {
            if (category != null) {
                title = category.getTitle();
            } else {
                title = null;
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.episodes);
            }
        }

        if (quickSwitchList.getHeaderViewsCount() == 0) {
            quickSwitchHeader = (TextView) getLayoutInflater().inflate(R.layout.drawer_title_text, null, false);
            quickSwitchHeader.setText(title);
            quickSwitchList.addHeaderView(quickSwitchHeader, null, false);
        } else {
            quickSwitchHeader.setText(title);
        }

        User user = stateViewModel.getUser();
        boolean isContinuous = category != null && category.isContinuous();
        RelatedVideosAdapter adapter = new RelatedVideosAdapter(getBaseContext(), user, R.layout.video_drawer_image_item,
                videos, isContinuous, currentProgress);
        quickSwitchList.setAdapter(adapter);

        // Mark the currently playing video in the list
        int index = Iterables.indexOf(videos, candidate -> isSameVideoById(currentVideo, candidate));
        // If no id matches, the fps25 match is tried. For example, with videos [A, B, C], current
        // video B and one header, index 1 becomes position 2. That position is checked and
        // scrolled near the top, offset by padding_big.
        if (index < 0) {
            index = Iterables.indexOf(videos, candidate -> isSameVideoByFps(currentVideo, candidate));
        }
        if (index >= 0) {
            int position = index + quickSwitchList.getHeaderViewsCount();
            quickSwitchList.setItemChecked(position, true);
            quickSwitchList.setSelectionFromTop(position, getResources().getDimensionPixelSize(R.dimen.padding_big));
        }

        quickSwitchList.setOnItemClickListener((parent, view, position, id) ->
                onQuickSwitchItemClicked(parent, view, position, id));
    }

    /**
     * getItemAtPosition counts the header. The header was added with null data, so a tap on it
     * yields null and is skipped. Only playable videos are requested, but the drawer closes in
     * every case.
     */
    private void onQuickSwitchItemClicked(AdapterView<?> parent, View view, int position, long id) {
        Video video = (Video) quickSwitchList.getItemAtPosition(position);
        if (video != null && video.isPlayable()) {
            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_QUICKSWITCH_REQUESTED, video));
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Cast takes priority when a session is already connected. Otherwise local playback starts
     * now, and a connection made later still hands over through the listener from tryStartCasting.
     */
    private void startPlaybackOrCast(long assetId) {
        if (!tryStartCasting(assetId)) {
            // We can play content immediately
            startVideoById(assetId);
        }
    }

    /**
     * Binds every drawer view only when the layout has a drawer_layout. Drawers are locked closed,
     * so only code opens them, and the scrim is transparent so the video behind stays visible.
     */
    @SuppressLint("WrongViewCast")
    private void bindDrawerViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setFocusableInTouchMode(false);
            drawerLayout.setScrimColor(Color.TRANSPARENT);

            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    // Closing the right drawer cancels the next-video timer. If the content has
                    // already ended, closing it also finishes playback.
                    if (drawerView == rightDrawerPanel) {
                        if (followingSubscription != null) {
                            followingSubscription.unsubscribe();
                        }
                        if (stateViewModel.isContentEnded()) {
                            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
                        }
                    }
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                    // On every slide step the moving drawer is brought to the front and layout is
                    // requested, so it draws above the player view.
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }
            });

            // Logic for the left drawer
            View leftDrawerPanel = findViewById(R.id.left_drawer);
            // Padding by the navigation bar size keeps drawer content clear of the bar: the left
            // drawer on its left and bottom, the right drawer on its right and bottom.
            leftDrawerPanel.setPadding(DeviceUtils.getNavigationBarWidth(this), 0, 0, DeviceUtils.getNavigationBarHeight(this));
            findViewById(R.id.left_close_drawer).setOnClickListener(v -> closeLeftDrawer(leftDrawerPanel, v));

            leftDrawerList = (ListView) findViewById(R.id.left_drawer_list);

            // Logic for the right drawer
            rightDrawerPanel = findViewById(R.id.right_drawer);
            if (rightDrawerPanel != null) {
                rightDrawerPanel.setPadding(0, 0, DeviceUtils.getNavigationBarWidth(this), DeviceUtils.getNavigationBarHeight(this));
            }
            rightDrawerContent = findViewById(R.id.right_drawer_content_container);
            findViewById(R.id.close_drawer).setOnClickListener(this::closeRightDrawer);

            quickSwitchList = (ListView) findViewById(R.id.drawer_list);
            languageDrawer = (LanguageDrawerView) findViewById(R.id.language_drawer);
            nextEpisodeView = findViewById(R.id.drawer_next_episode);
            followingTitle = (TextView) findViewById(R.id.following_title);
            followingSubtitle = (TextView) findViewById(R.id.following_subtitle);
            followingImage = (ImageView) findViewById(R.id.following_image);
            followingBanner = (TopRightBannerView) findViewById(R.id.following_top_right_banner);
            followingDescription = (TextView) findViewById(R.id.following_description);
            followingLink = findViewById(R.id.following_link);
            followingExtrasGroup = findViewById(R.id.following_extras_group);
            followingEpisodeTitle = (TextView) findViewById(R.id.following_episode_title);

            // Related clip binding
            relatedClipBanner = findViewById(R.id.related_clip_banner);
            relatedClipTitle = (TextView) findViewById(R.id.related_clip_title);
            relatedClipPrompt = (TextView) findViewById(R.id.related_clip_prompt);
            relatedClipCloseArea = findViewById(R.id.related_clip_close_area);
            relatedClipImage = (ImageView) findViewById(R.id.related_clip_image);

        }
    }


    private void closeLeftDrawer(View leftDrawerPanel, View v) {
        drawerLayout.closeDrawer(leftDrawerPanel);
    }

    private void closeRightDrawer(View v) {
        drawerLayout.closeDrawer(rightDrawerPanel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share builds an intent only when a video is loaded, but the item is reported as handled
        // either way.
        if (item.getItemId() == R.id.action_settings) {
            showQualitySettings();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            Video video = stateViewModel.getVideo();
            if (video != null) {
                Intent shareIntent = ShareIntentFactory.createShareIntent(getApplicationContext(), video);
                startActivity(Intent.createChooser(shareIntent, null));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Only with both drawers closed does back go
        // through BACK_REQUESTED and exitMode.
        if (drawerLayout != null && (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT))) {
            drawerLayout.closeDrawers();
        } else {
            handleBackRequest();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is obtained first because the restore values below and
        // handlePlaybackError both read it.
        stateViewModel = new ViewModelProvider(this).get(PlayerStateViewModel.class);

        if (savedInstanceState != null) {
            // Restores the background time and the live playback position, which is -1 when no
            // position was saved.
            stateViewModel.setLastBackgroundTimeMs(savedInstanceState.getLong("activity-stop-time", 0));
            stateViewModel.setOverrideLivePositionMs(savedInstanceState.getLong("playback_position", -1));
        }

        // A rooted device on a non-debug build shows the unsupported-device dialog without setting
        // the layout.
        if (!DeviceUtils.isDebugBuild() && CommonUtils.isRooted()) {
            handlePlaybackError(new UnsupportedDeviceException(UnsupportedDeviceException.UnsupportedDeviceReasonType.ROOTED));
        } else if (ConsentWrapper.shouldRelayConsentString() && !ConsentWrapper.hasConsentString(this)) {
            Log.d(TAG, "Finish player, missing consent");
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            }
            finish();
        } else {
            setContentView(R.layout.activity_player);
            CustomPlayerView mPlayerView = (CustomPlayerView) findViewById(R.id.player_view);

            Toolbar toolbar = (Toolbar) mPlayerView.findViewById(R.id.toolbar);
            toolbar.setTitle("");

            setSupportActionBar(toolbar);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Playback setup waits for config. When it is already loaded, one null is emitted at
            // once; otherwise config is fetched and stored first. Success and failure both go on
            // to initFromIntentOrBundle.
            Observable<User> loginObservable = AppConfig.isLoaded() ?
                    Observable.just(null) :
                    ApiWrapper.fetchConfig()
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(PlayerActivity::applyConfigItem);

            subscriptions.add(loginObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            user -> onUserLoaded(savedInstanceState, user),
                            error -> onUserLoadFailed(savedInstanceState, error)
                    ));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_playback, menu);

        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        if (settingsItem != null) {
            // The settings item is shown when either quality choices or L1 security exist, because
            // the quality dialog handles both kinds of change.
            if (hasQualityOptions || hasL1Security) {
                settingsItem.setVisible(true);
            } else {
                settingsItem.setVisible(false);
            }
        }

        // Add the cast button only when Cast is available
        if (DeviceUtils.isCastSupported(this)) {
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The Cast listener is removed first, so a later connection cannot start casting from a
        // destroyed activity.
        if (castStateListener != null && DeviceUtils.isCastSupported(this)) {
            CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        }

        Log.d(TAG, "FINISH Activity onDestroy()");
        // The finishing request carries false, so playback is told to stop without another finish
        // call. The controller, the subscriptions and the idle timer are then released before
        // super.
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, false));

        if (playerController != null) {
            playerController.destroy();
        }

        if (eventsSubscription != null) {
            eventsSubscription.unsubscribe();
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        cancelIdleTimer();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent is not applied in place. This instance finishes and the intent starts a
        // fresh activity, so initFromIntentOrBundle reads it from scratch.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // The pause time goes to the view model, and onSaveInstanceState saves it as
        // activity-stop-time.
        stateViewModel.setLastBackgroundTimeMs(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Routes the system callback through onPipModeChanged, the same handler that
        // onUserLeaveHint calls directly after entering PiP.
        onPipModeChanged(isInPictureInPictureMode);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu. The share icon is tinted white and shown
        // only when the current video can be shared.
        MenuItem shareItem = menu.findItem(R.id.action_share);

        if (shareItem != null) {
            if (shareItem.getIcon() != null) {
                shareItem.getIcon().setColorFilter(ContextCompat.getColor(this,
                        R.color.color_white), PorterDuff.Mode.SRC_ATOP);
            }

            Video video = stateViewModel.getVideo();
            shareItem.setVisible(ShareIntentFactory.canShare(video));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show the controls when resuming while not playing
        if (!isPlaying) {
            CustomPlayerView view = (CustomPlayerView) findViewById(R.id.player_view);
            if (view != null) {
                view.showPlayerControls();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Video video = stateViewModel.getVideo();
        // Saves what onCreate and initFromIntentOrBundle read back. The asset id is -1 when no
        // video is loaded, so a restore then falls back to the intent.
        outState.putLong("extra_asset_id", video != null ? video.getId() : -1);
        outState.putInt("exit_mode", exitMode);
        outState.putString("return_url", returnUrl);
        outState.putString("partner", partner);
        outState.putLong("activity-stop-time", stateViewModel.getLastBackgroundTimeMs());
        outState.putBoolean("resizeModeZoom", stateViewModel.isResizeModeZoomed());

        // The position is saved only for dynamic streams. Other streams restore with -1 as the
        // live position override.
        if (stateViewModel.isDynamic()) {
            outState.putLong("playback_position", stateViewModel.getPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any shared preview player is released before this player starts.
        PreviewPlayer.SharedPlayerHolder.release(null);

        // A PipManager exists only when PiP is enabled. Other PiP players are finished only when
        // this one is not itself in PiP.
        if (PipManager.isPipEnabled(this)) {
            pipManager = new PipManager(this);

            if (!inPictureInPicture) {
                // Finish previous, possible PiP players.
                pipManager.finishOtherPipPlayers();
            }
        }

        cancelIdleTimer();
        // Restarting the event subscription here means events after a stop and start are handled
        // again before ACTIVITY_ONSTART is sent.
        subscribeToPlayerEvents();

        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ACTIVITY_ONSTART));
    }

    @Override
    protected void onStop() {
        // The PiP receiver is unregistered and the manager dropped. Starting the idle timer means
        // a stopped player finishes after two hours unless it is in PiP.
        if (pipManager != null) {
            pipManager.unregisterPipReceiver();
            pipManager = null;
        }

        startIdleTimer();
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ACTIVITY_ONSTOP));
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the app turns into PiP when a manager exists and PiP is not disabled for the
        // user. A failure to enter is logged and reported instead of thrown.
        if (pipManager != null && !VideoUtils.isPipDisabled(stateViewModel.getUser())) {
            try {
                if (pipManager.enterPictureInPictureMode()) {
                    onPipModeChanged(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to enter PiP mode", e);
                ErrorReporter.report(e);
            }
        }
    }

    private void cancelIdleTimer() {
        if (idleTimerSubscription != null) idleTimerSubscription.unsubscribe();
    }

    private void startIdleTimer() {
        // A timer that is still running is not restarted, so repeated calls keep the first
        // deadline. After two hours, onIdleTimeout runs on the main thread.
        if (idleTimerSubscription == null || idleTimerSubscription.isUnsubscribed()) {
            idleTimerSubscription = Observable.timer(2, TimeUnit.HOURS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onIdleTimeout,
                            ErrorReporter::report
                    );
        }
    }

    private void onIdleTimeout(Long aLong) {
        // While in PiP the timeout is ignored and playback continues.
        if (inPictureInPicture) return;
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
    }

    private void showRelatedClip(Video video) {
        // Shows the related-clip banner, which is tapped to play the clip or closed to finish
        // playback. News clips show a fixed prompt with no autoplay. Other clips count down and
        // then play, and any earlier countdown is cancelled first.
        if (video == null || relatedClipBanner == null) return;

        relatedClipBanner.setVisibility(View.VISIBLE);
        relatedClipBanner.setOnClickListener(view -> onRelatedClipClicked(video, view));

        if (relatedClipPrompt != null) {
            if (video.isNewsContent()) {
                relatedClipPrompt.setText(getString(R.string.related_content_title_news));
            } else {
                if (relatedClipSubscription != null) relatedClipSubscription.unsubscribe();
                // Ticks 0 to 5 map to 5 down to 0, and take(6) ends the timer after the zero tick.
                // For example, tick 2 shows 3.
                relatedClipSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                        // Autoplay after a 5 second countdown
                        .map(seconds -> remainingSeconds(5, seconds))
                        .take(6)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                seconds -> onAutoplayTick(video, seconds), PlayerActivity::onAutoplayError
                        );
                // Also added to the activity's subscriptions, so onDestroy cancels it.
                subscriptions.add(relatedClipSubscription);
            }
        }
        String relatedClipTitleStr = video.getSubtitle();
        if (relatedClipTitle != null && !TextUtils.isEmpty(relatedClipTitleStr)) {
            relatedClipTitle.setText(relatedClipTitleStr);
        }
        if (relatedClipCloseArea != null) {
            relatedClipCloseArea.setOnClickListener(view -> onRelatedClipClose(view));
        }

        List images = video.getImages(true);
        if (relatedClipImage != null && images != null && !images.isEmpty()) {
            Glide.with(this)
                    .load(new ImageList(images))
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(relatedClipImage);
        }
    }

    /**
     * Closing the banner ends playback instead of only hiding the banner.
     */
    private void onRelatedClipClose(View view) {
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
    }

    private void onAutoplayTick(Video nextVideo, Long seconds) {
        final String relatedString = getString(R.string.related_content_title_autoplay, seconds);
        relatedClipPrompt.setText(relatedString);
        // At zero, the clip plays only while the activity is neither finishing nor destroyed.
        if (seconds == 0 && !isFinishing() && !isDestroyed()) {
            playVideo(nextVideo);
        }
    }

    private static Long remainingSeconds(int initialSeconds, Long seconds) {
        return initialSeconds - seconds;
    }

    private static void onAutoplayError(Throwable throwable) {
    }

    private void onRelatedClipClicked(Video recommendedVideo, View view) {
        // Cancels the countdown first, so its zero tick cannot start the clip a second time.
        if (relatedClipSubscription != null) relatedClipSubscription.unsubscribe();
        playVideo(recommendedVideo);
    }
}
