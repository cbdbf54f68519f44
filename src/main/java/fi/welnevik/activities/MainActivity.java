/*
 * Starts the main screen: onCreate runs one RxJava chain that loads remote config, then the
 * navigation tree and path index, then the current user and profile, and ends in onLaunchReady or
 * onLaunchError. Both of these place the home fragment; after success, the activity waits for that
 * fragment's ready signal and the first consent session emission before acting on the launch
 * intent. A launch is either a push bundle (keys "id" or "player_launch") or a deep-link URI, and
 * both end in UriScheme calls. Intents are read once and then emptied, so later lifecycle calls
 * find nothing to reopen. The activity also keeps picture-in-picture state across stop, start and
 * saved state, and holds two enum singletons for path and title lookups.
 */
package fi.welnevik.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.collect.Iterables;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.analytics.AnalyticsManager;
import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.customviews.PreviewPlayer;
import fi.welnevik.domain.ConfigItem;
import fi.welnevik.domain.Login;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.Target;
import fi.welnevik.domain.TreeItem;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.errors.LoginFailedException;
import fi.welnevik.fragments.EmbeddedPlayerFragment;
import fi.welnevik.fragments.NewsPlayerFragment;
import fi.welnevik.fragments.HomeFragment;
import fi.welnevik.playback.PipManager;
import fi.welnevik.util.AdTargetingUtils;
import fi.welnevik.util.ActivitySetup;
import fi.welnevik.util.LinkTracker;
import fi.welnevik.util.PushSubscriptionMigration;
import fi.welnevik.util.PushSubscriptionNotification;
import fi.welnevik.util.UriScheme;

import common.ConsentManager;
import common.DeviceUtils;
import common.ErrorReporter;
import common.LoginRepository;
import fi.welnevik.MainViewModel;
import common.ProfileUtils;
import common.UserRepository;
import common.VideoUtils;

import config.AppConfig;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcels;

import com.cedexis.androidradar.Cedexis;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import common.PushRegistrar;
import se.tv4.tv4play.ui.mobile.BaseActivity;

import dialogs.LoggedOutDialogFactory;

public class MainActivity extends BaseActivity {
    /**
     * Comes from ConsentManager.observeLifecycle in onCreate and is released in onDestroy.
     */
    private Subscription playbackSubscription;
    private View loadingContainer;
    /**
     * Set true at the end of onCreate and reset to false at the end of every onStart. It is
     * therefore true only during the first onStart after creation, when the launch chain already
     * loads the user.
     */
    private boolean initialized = false;
    private Subscription profileSubscription;
    private Subscription sessionSubscription;
    /**
     * The whole config-to-user launch chain. onDestroy unsubscribes it so that its callbacks do
     * not touch a destroyed activity.
     */
    @Nullable
    private Subscription launchSubscription = null;
    @Nullable
    private Subscription pushSubscription = null;
    /**
     * Read by the system splash screen's keep-on-screen condition on Android 12 and later. It
     * flips to true when the Lottie animation starts, which releases the system splash.
     */
    private boolean splashDismissed = false;
    /**
     * Both flags start true so that updateSplashVisibility hides nothing extra when no splash is
     * running. onCreate sets both to false only when it has to show the splash.
     */
    private boolean animationFinished = true;
    private boolean fragmentReady = true;
    @Nullable
    private PipManager pipManager = null;
    /**
     * Cached PiP choice, used while pipManager is null: it is restored from saved state, written
     * back in onStop and applied again in onStart.
     */
    private boolean pipEnabled = false;
    /**
     * While true, configuration changes do not recreate the activity.
     */
    private boolean orientationLocked = false;
    @Nullable
    private Cedexis cedexisMonitor = null;

    /**
     * Stores the user's server fetch time (or clears it), because the password-reset checks
     * compare against it. A logged-in user is paired with the first profile emission. A logged-out
     * or null user is paired with a null profile at once, so the chain never waits on profile data
     * for them.
     */
    private static Observable<Pair<User, UserSubProfile>> fetchUserObservable(User currentUser) {
        if (currentUser != null && currentUser.isLoggedIn()) {
            DateTime lastFetch = currentUser.getFetchedFromServer();
            if (lastFetch != null) {
                UserRepository.setLastFetched(lastFetch);
            } else {
                UserRepository.clearLastFetched();
            }
            return Observable.combineLatest(
                    Observable.just(currentUser),
                    ProfileUtils.observeProfile(true).take(1),
                    Pair::new
            );
        }
        return Observable.just(new Pair<>(currentUser, null));
    }

    private static void onPushReceived(Object o) {
    }

    /**
     * The ready-signal value is ignored. Only the first session emission matters, so the deep link
     * is handled once the consent session is available.
     */
    private static Observable<Boolean> awaitSessionReady(ConsentManager consentManager, Void aVoid) {
        return consentManager.getSessionObservable().take(1);
    }

    /**
     * Follows the same rule as handleIntent: a push bundle takes priority, and the URI is opened
     * only when the bundle did not lead anywhere. The extras and data here were captured in
     * onCreate before the intent was emptied.
     */
    private void handleLaunchIntent(Bundle extras, Uri data, Boolean isReady) {
        if (shouldHandleLaunch(extras, data) && !handlePushBundle(extras)) {
            openDeepLink(data);
        }
    }

    private static void logLoginError(Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
    }

    /**
     * Runs after a restart, when onStart re-reads the user. A user who reset their password since
     * the stored fetch time is logged out. Otherwise analytics gets the user and the stored fetch
     * time is refreshed.
     */
    private void onUserLoaded(User currentUser) {
        if (currentUser != null) {
            // The subscription in onStart delivers on the main thread after onStart has already
            // reset initialized to false, so this part of the test passes in that path.
            if (!initialized && currentUser.hasPasswordReset(UserRepository.getLastFetched())) {
                performLogout();
            } else {
                if (AppConfig.getConfig().getFeatures().analyticsEnabled) {
                    AnalyticsManager.setUser(currentUser);
                }
                DateTime lastFetch = currentUser.getFetchedFromServer();
                if (lastFetch != null) {
                    UserRepository.setLastFetched(lastFetch);
                } else {
                    UserRepository.clearLastFetched();
                }
            }
        }
    }

    private static void logStartError(Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
    }

    /**
     * Only the first logout result is used. On success the logged-out dialog is shown on the main
     * thread; on failure the stored login is cleared anyway.
     */
    private void performLogout() {
        LoginRepository.logout(this)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLoggedOutDialog, MainActivity::onLogoutFailed);
    }

    /**
     * Called on both launch success and launch error, so the home screen appears either way. It
     * returns null when the activity is finishing or destroyed, and onLaunchReady then skips
     * waiting for the launch intent.
     */
    private HomeFragment showDefaultFragment(FragmentManager fragmentManager) {
        Log.d("Splashtest", "Now fragment");
        HomeFragment homeFragment = null;
        // This is marked before the finishing check, so the splash can still close even if no
        // fragment gets added.
        fragmentReady = true;
        updateSplashVisibility();
        if (!isFinishing() && !isDestroyed()) {
            // Reuses a home fragment restored under the "default" tag instead of stacking a second
            // one.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("default");
            if (homeFragment == null) {
                HomeFragment fragmentToShow = new HomeFragment();
                homeFragment = fragmentToShow;
                // Making it the primary navigation fragment is what lets onBackPressed and
                // onKeyDown find it through getPrimaryNavigationFragment. The commit may run from
                // an async callback after state has been saved, which is why state loss is
                // allowed.
                fragmentManager.beginTransaction()
                        .replace(R.id.main_content, homeFragment, "default")
                        .setPrimaryNavigationFragment(homeFragment)
                        .commitAllowingStateLoss();
            }
        }
        return homeFragment;
    }

    /**
     * The overlay goes away only when both the animation and the fragment are done. If the
     * animation ends first, the progress bar is shown until showDefaultFragment sets
     * fragmentReady. If the fragment is ready first, nothing changes until the animation callback
     * calls this again.
     */
    private void updateSplashVisibility() {
        View progressBar = findViewById(R.id.loading_progress);
        if (animationFinished && fragmentReady) {
            loadingContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Log.d("Splashtest", "Now finish");
        } else if (animationFinished) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the back stacks of both the activity and the home fragment's child manager before a
     * push launch opens new content.
     */
    private void clearBackStacks(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Popping to the first entry with the inclusive flag removes every entry. Running
                // it immediately means the stack is already empty when the next screen is opened.
                fragmentManager.popBackStackImmediate(
                        fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                );
            }
            Fragment fragment = fragmentManager.findFragmentByTag("default");
            if (fragment != null) {
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    childFragmentManager.popBackStackImmediate(
                            childFragmentManager.getBackStackEntryAt(0).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                    );
                }
            }
        }
    }

    /**
     * Empties the extras and data in place and keeps the intent as current. Later calls to
     * handleIntent from onResume, or a later onStop, then see nothing to handle.
     */
    private void clearIntentExtras(Intent intent) {
        if (intent != null) {
            intent.replaceExtras(Bundle.EMPTY);
            intent.setData(null);
            setIntent(intent);
        }
    }

    /**
     * Tries the URI path as given, then with a leading slash added. For example, "series/x" is
     * looked up again as "/series/x". Any exception is reported and results in null, as do an
     * empty path or a path index that has not been loaded yet.
     */
    @Nullable
    public static PathItem findPathItem(Uri uri) {
        try {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                PathItem pathItem = PathItems.INSTANCE.find(path);
                if (pathItem == null && !path.startsWith("/")) {
                    pathItem = PathItems.INSTANCE.find("/" + path);
                }
                return pathItem;
            }
        } catch (Exception e) {
            ErrorReporter.log("MainActivity", "Failed to find PathItem: " + e.getMessage());
            ErrorReporter.report(e);
        }
        return null;
    }

    /**
     * Returns (category id, asset id or null), or null when no category can be found. For the
     * program host, segments ["show-123", "ep-456"] give category "123" and asset "456", each
     * after normalizeId. For the site host, ["sarja", "show-123", "asset", "ep-456"] skips the
     * first segment and the "asset" marker, which gives the same pair.
     */
    private Pair<String, String> parseCategoryAndAsset(Uri uri, LaunchIntentHost host) {
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            int startOffset = 0;
            if (host == LaunchIntentHost.MTV_FI) {
                String scope = segments.get(0);
                // "uutiset" links skip parsing and return the configured news category and asset
                // ids. Any other unknown first segment is logged and then parsed from offset 0,
                // like a program link.
                switch (scope) {
                    case "uutiset":
                        return new Pair<>(
                                String.valueOf(AppConfig.getConfig().news24CategoryId),
                                String.valueOf(AppConfig.getConfig().news24AssetId)
                        );
                    case "sarja":
                        startOffset = 1;
                        break;
                    default:
                        Log.e("MainActivity", "Unrecognisable link: " + uri);
                        break;
                }
            }
            // Example: a site link with only ["sarja"] has size 1 with offset 1, so it is rejected
            // here.
            if (segments.size() <= startOffset) {
                Log.e("MainActivity", "Not enough path segments: " + uri);
                return null;
            }
            String categoryId = extractContentId(segments.get(startOffset));
            if (categoryId != null && !categoryId.isEmpty()) {
                int assetIndex = -1;
                // The asset comes from two segments after the category when the next segment is
                // the literal "asset". Otherwise it is the segment right after the category. With
                // no further segment, assetIndex stays -1 and the asset is null.
                if (segments.size() > startOffset + 2 && "asset".equals(segments.get(startOffset + 1))) {
                    assetIndex = startOffset + 2;
                } else if (segments.size() > startOffset + 1) {
                    assetIndex = startOffset + 1;
                }
                String assetId = null;
                if (assetIndex >= 0) {
                    try {
                        String extractedAsset = extractContentId(segments.get(assetIndex));
                        if (extractedAsset != null && !extractedAsset.isEmpty()) {
                            assetId = extractedAsset;
                        }
                    } catch (Exception e) {
                        Log.d("MainActivity", "Failed to parse forceAsset");
                    }
                }
                return new Pair<>(categoryId, assetId);
            }
            Log.e("MainActivity", "No main category ID: " + uri);
            return null;
        }
        Log.e("MainActivity", "No path segments: " + uri);
        return null;
    }

    /**
     * Returns null for an unknown host or when no category id can be parsed. openDeepLink relies
     * on the first value of the inner pair being non-null.
     */
    private Pair<LaunchIntentHost, Pair<String, String>> parseLaunchUri(Uri uri) {
        String host = uri.getHost();
        LaunchIntentHost launchIntentHost = LaunchIntentHost.fromHost(host);
        if (launchIntentHost == null) {
            return null;
        }
        Pair<String, String> contentInfo = parseCategoryAndAsset(uri, launchIntentHost);
        if (contentInfo != null && contentInfo.first != null) {
            return Pair.create(launchIntentHost, contentInfo);
        }
        return null;
    }

    // Takes the part after the last '-' of a slug segment.
    @Nullable
    private String extractContentId(@Nullable String rawSegment) {
        if (rawSegment == null) {
            return null;
        }
        // A segment without '-' is used whole. The result always passes through
        // VideoUtils.normalizeId.
        String contentId = rawSegment;
        int separatorIndex = contentId.lastIndexOf("-");
        if (separatorIndex >= 0) {
            contentId = contentId.substring(separatorIndex + 1);
        }
        return VideoUtils.normalizeId(contentId);
    }

    /**
     * The link is tracked before any checks, so unsupported links are tracked too. The URI is then
     * rebuilt as a canonical program URI, with or without an asset, before it is opened.
     */
    private void openDeepLink(@Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        LinkTracker.INSTANCE.track(uri);
        // isSupportedUri also parses the URI, so parsing runs twice on this path and any parse
        // errors are logged twice.
        if (!isSupportedUri(uri)) {
            return;
        }
        Pair<LaunchIntentHost, Pair<String, String>> parsed = parseLaunchUri(uri);
        if (parsed == null) {
            return;
        }
        LaunchIntentHost host = parsed.first;
        if (host != LaunchIntentHost.PROGRAM && host != LaunchIntentHost.MTV_FI) {
            return;
        }
        String categoryId = parsed.second.first;
        String assetId = parsed.second.second;
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        // Example: category "123" with no asset builds a program-id URI. With asset "456" it
        // builds a program-asset URI instead.
        Uri normalizedUri = TextUtils.isEmpty(assetId)
                ? UriScheme.buildProgramIdUri(categoryId)
                : UriScheme.buildProgramAssetUri(categoryId, assetId);
        UriScheme.openUri(this, normalizedUri);
    }

    /**
     * Returns true only when it opened something. On false, the callers fall back to the URI. A
     * bundle without either launch key is never consumed.
     */
    private boolean handlePushBundle(@Nullable Bundle extras) {
        if (extras == null) {
            return false;
        }
        if (!hasLaunchKeys(extras)) {
            return false;
        }
        // The presence of the "id" key selects this branch even when its value is empty. An empty
        // value is then rebuilt for analytics from the other extras.
        if (extras.containsKey("id")) {
            String eventId = extras.getString("id");
            Target target = (Target) Parcels.unwrap(extras.getParcelable("target"));
            String categoryId = extras.getString("category_id");
            String assetId = extras.getString("asset_id");
            String clipId = extras.getString("push_clip_id");
            String publishedAt = extras.getString("published");
            HashMap<AnalyticsUtil.AnalyticsDataKey, Object> analyticsData = new HashMap<>();
            if (TextUtils.isEmpty(eventId)) {
                if (!TextUtils.isEmpty(categoryId)) {
                    // Example: no id, category "42" and asset "7" give the push id
                    // "/category/42/asset/7".
                    eventId = "/category/" + categoryId;
                    if (!TextUtils.isEmpty(assetId)) {
                        eventId = eventId + "/asset/" + assetId;
                    }
                } else if (target != null && target.getTargetType() == Target.TargetType.CATEGORY) {
                    eventId = target.getPath();
                    // For a category target path "/category/9?x=1" the push id becomes
                    // "/category/9". A '?' at index 0 is not treated as a query start.
                    int queryIndex = eventId.indexOf("?");
                    if (queryIndex > 0) {
                        eventId = eventId.substring(0, queryIndex);
                    }
                }
            }
            AnalyticsUtil.putAnalyticsData(
                    analyticsData,
                    AnalyticsUtil.AnalyticsDataKey.ANALYTICS_DATA_PUSH_ID,
                    eventId
            );
            // Precedence: a target with a clip id or publish time opens tracked, then a plain
            // target opens, then a target built from the category. The analytics map carries the
            // push id in all three cases.
            if (target != null && (clipId != null || publishedAt != null)) {
                UriScheme.openTargetTracked(this, target, clipId, publishedAt, analyticsData);
                return true;
            }
            if (target != null) {
                UriScheme.openTargetWithData(this, target, analyticsData);
                return true;
            }
            if (categoryId != null) {
                if (assetId != null) {
                    target = Target.create("/category/" + categoryId + "/asset/" + assetId, null, null);
                } else {
                    target = Target.create("/category/" + categoryId, null, null);
                }
                UriScheme.openTargetWithData(this, target, analyticsData);
                return true;
            }
        } else if (extras.containsKey("player_launch")) {
            // A player launch first clears both back stacks. It only counts as handled when a
            // category id is present.
            clearBackStacks(getSupportFragmentManager());
            String categoryId = extras.getString("category_id");
            if (!TextUtils.isEmpty(categoryId)) {
                UriScheme.openUri(this, UriScheme.buildProgramIdUri(categoryId));
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the extras and data, then empties the intent before acting, so the same intent is
     * handled at most once. onNewIntent calls this with the new intent, and the onResume that
     * follows finds it empty.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        Uri data = intent != null ? intent.getData() : null;
        clearIntentExtras(intent);
        // A link that cannot be launched is still tracked. Supported links are tracked inside
        // openDeepLink.
        if (shouldHandleLaunch(extras, data) && !handlePushBundle(extras)) {
            openDeepLink(data);
        } else if (data != null) {
            LinkTracker.INSTANCE.track(data);
        }
        PushSubscriptionMigration.INSTANCE.startListening();
        // The earlier reminder subscription is dropped so that repeated calls (every onResume and
        // onNewIntent) keep only one active.
        if (pushSubscription != null) {
            pushSubscription.unsubscribe();
        }
        pushSubscription = PushSubscriptionNotification.INSTANCE.observeReminderPrompt(getSupportFragmentManager())
                .subscribe(MainActivity::onPushReceived, MainActivity::logPushError);
    }

    /**
     * Accepts only the app's own scheme or https, and only when host and path also parse into a
     * category.
     */
    private boolean isSupportedUri(Uri uri) {
        String scheme = uri.getScheme();
        return ("x-mtv-avod".equals(scheme) || "https".equals(scheme)) && parseLaunchUri(uri) != null;
    }

    private boolean hasLaunchKeys(Bundle extras) {
        return extras.containsKey("id") || extras.containsKey("player_launch");
    }

    /**
     * Launch keys in the extras are enough on their own. Without them, the URI must be a supported
     * one.
     */
    private boolean shouldHandleLaunch(Bundle extras, Uri uri) {
        if (extras != null && hasLaunchKeys(extras)) {
            return true;
        }
        return uri != null && isSupportedUri(uri);
    }

    private static void logPushError(Throwable error) {
        Log.e("MainActivity", "Push subscription reminder check error", error);
    }

    private void showLoggedOutDialog(Login login) {
        // The login is cleared before the dialog is shown, so a failed dialog still leaves the
        // user logged out. The finishing check avoids showing a dialog on an activity that is
        // going away.
        UserRepository.setCurrentLogin(null);
        try {
            if (!isFinishing()) {
                LoggedOutDialogFactory.create().show(getSupportFragmentManager(), "logged_out_user_dialog");
            }
        } catch (Exception e) {
            Log.e(Application.appName, Log.getStackTraceString(e));
        }
    }

    private static void onLogoutFailed(Throwable throwable) {
        Log.d(Application.appName, "Failed to logout..");
        UserRepository.setCurrentLogin(null);
    }

    /**
     * Polled by the system splash screen while it decides to stay visible.
     */
    private boolean shouldKeepSplash() {
        return !splashDismissed;
    }

    /**
     * Called 500 ms after onCreate. It releases the system splash and, below Android 12, swaps the
     * splash background for the normal one as the animation starts.
     */
    private void startSplashAnimation(View activityRoot, LottieAnimationView splash) {
        splashDismissed = true;
        if (activityRoot != null) {
            activityRoot.setBackgroundResource(R.drawable.bg_main);
        }
        splash.playAnimation();
    }

    /**
     * The pair holds the user (possibly null) and the sub-profile (null for logged-out users).
     * Analytics and ad targeting are set up before the home fragment is placed.
     */
    private void onLaunchReady(ConsentManager consentManager, FragmentManager fragmentManager, Bundle extras, Uri data, Pair<User, UserSubProfile> result) {
        User currentUser = (User) result.first;
        UserSubProfile subProfile = (UserSubProfile) result.second;
        AdTargetingUtils.getInstance().update(currentUser, this);
        if (AppConfig.getConfig().getFeatures().analyticsEnabled) {
            AnalyticsManager.startAnalyticsListener(consentManager.getAnalyticsSource());
            AnalyticsManager.setUser(currentUser);
        }
        if (currentUser != null && currentUser.isLoggedIn()) {
            ErrorReporter.setUserId(String.valueOf(currentUser.getUserId()));
        }
        if (subProfile != null) {
            AnalyticsManager.setSubProfile(subProfile);
        }
        // Replaces any earlier wait for the home fragment so that only one launch handler can
        // fire.
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
        }
        HomeFragment homeFragment = showDefaultFragment(fragmentManager);
        // Resetting the consent session comes after the fragment is placed, so awaitSessionReady
        // waits for a fresh session emission rather than an old one.
        consentManager.resetSession();
        if (homeFragment != null) {
            // Only the first ready signal and the first session emission are used, so the captured
            // launch extras are acted on at most once.
            profileSubscription = homeFragment.readySignal
                    .take(1)
                    .flatMap(signal -> awaitSessionReady(consentManager, signal))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isReady -> handleLaunchIntent(extras, data, isReady), MainActivity::logLoginError);
        }
    }

    /**
     * The home screen and consent session are still set up after any launch failure, but the
     * launch intent is not handled. A LoginFailedException carrying PASSWORD_RESET, thrown by
     * checkPasswordReset, also logs the user out.
     */
    private void onLaunchError(FragmentManager fragmentManager, ConsentManager consentManager, Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
        showDefaultFragment(fragmentManager);
        consentManager.resetSession();
        if (throwable instanceof LoginFailedException &&
                ((LoginFailedException) throwable).getResponse() == Login.Response.PASSWORD_RESET) {
            performLogout();
        }
    }

    /**
     * The config fetch is retried three times after its first failure. After that, the config
     * already held by AppConfig is used and the chain continues.
     */
    private static ConfigItem fallbackConfig(Throwable throwable) {
        Log.e(Application.appName, Log.getStackTraceString(throwable));
        return AppConfig.getConfig();
    }

    /**
     * Makes the fetched config current before the tree and path requests run. Both requests must
     * emit before the chain moves on.
     */
    private static Observable<Pair<List<TreeItem>, List<PathItem>>> loadCatalog(ConfigItem config) {
        AppConfig.setConfig(config);
        return Observable.combineLatest(
                ApiWrapper.fetchTreeItems(),
                ApiWrapper.fetchPathItems(),
                Pair::new
        );
    }

    /**
     * Publishes the tree and the path index to the singletons, then takes the first user value.
     */
    private static Observable<User> loadNavigation(Pair<List<TreeItem>, List<PathItem>> catalog) {
        List<TreeItem> tree = catalog.first;
        List<PathItem> paths = catalog.second;
        NavigationTree.INSTANCE.setTree(tree);
        // The index is keyed by each item's path. When two items share a path, the later item in
        // the list wins.
        Dictionary<String, PathItem> pathsMap = new Hashtable<>();
        for (PathItem item : paths) {
            pathsMap.put(item.getPath(), item);
        }
        PathItems.INSTANCE.setPathItems(pathsMap);
        return UserRepository.observeUser().take(1);
    }

    /**
     * Throws instead of returning, so a reset password sends the chain to onLaunchError with
     * PASSWORD_RESET.
     */
    private static User checkPasswordReset(User user) {
        if (user != null && user.isLoggedIn() && user.hasPasswordReset(UserRepository.getLastFetched())) {
            throw new LoginFailedException(Login.Response.PASSWORD_RESET);
        }
        return user;
    }

    public void setOrientationLocked(boolean locked) {
        orientationLocked = locked;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Push registration starts as soon as a context is attached. Its subscription joins the
        // inherited subscriptions collection.
        Subscription subscription = PushRegistrar.register(this);
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Nullable
    public PipManager getPipManager() {
        return pipManager;
    }

    /**
     * Order: a visible embedded news player under "fragment_uutiset", then the home fragment's own
     * back handling, then the activity back stack, then the default behavior. The first handler
     * that consumes the press stops the rest.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null || fragmentManager.getFragments() == null) {
            super.onBackPressed();
            return;
        }
        Fragment uutisetFragment = fragmentManager.findFragmentByTag("fragment_uutiset");
        if (uutisetFragment instanceof EmbeddedPlayerFragment &&
                uutisetFragment.isAdded() &&
                uutisetFragment.isVisible() &&
                ((EmbeddedPlayerFragment) uutisetFragment).handleBackPress()) {
            return;
        }
        Fragment primaryNavigationFragment = fragmentManager.getPrimaryNavigationFragment();
        if (primaryNavigationFragment instanceof HomeFragment &&
                primaryNavigationFragment.isAdded() &&
                ((HomeFragment) primaryNavigationFragment).handleBackPress()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any configuration change rebuilds the activity unless the orientation lock flag is set.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!orientationLocked) {
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Avod_NoActionBar);
        super.onCreate(savedInstanceState);
        // The saved-state flag keeps the orientation lock from running again after a recreate.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("orientation-lock-handled", false)) {
            lockOrientation();
        }
        if (savedInstanceState != null) {
            pipEnabled = savedInstanceState.getBoolean("pip-enabled", false);
        }
        setContentView(R.layout.activity_main);
        loadingContainer = findViewById(R.id.loading_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored home fragment means the launch already happened, so the splash is skipped.
        Fragment existingHome = fragmentManager.findFragmentByTag("default");
        if (existingHome != null) {
            loadingContainer.setVisibility(View.GONE);
            animationFinished = true;
            fragmentReady = true;
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            LottieAnimationView splashAnimation = findViewById(R.id.splash_animation);
            animationFinished = false;
            fragmentReady = false;
            View activityRoot = null;
            // From Android 12 the system splash stays up until shouldKeepSplash returns false.
            // Earlier versions show the splash as the root view's background instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
                splashScreen.setKeepOnScreenCondition(this::shouldKeepSplash);
            } else {
                activityRoot = findViewById(R.id.activity_root);
                activityRoot.setBackgroundResource(R.drawable.splashscreen);
            }
            // Both end and cancel count as finished, so a cancelled animation cannot keep the
            // overlay on screen.
            splashAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    animationFinished = true;
                    updateSplashVisibility();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    animationFinished = true;
                    updateSplashVisibility();
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
            View rootView = activityRoot;
            splashAnimation.postDelayed(() -> startSplashAnimation(rootView, splashAnimation), 500L);
        }
        ConsentManager consentManager = ConsentManager.getInstance(getApplicationContext());
        playbackSubscription = consentManager.observeLifecycle(this);
        if (DeviceUtils.isCastSupported(this)) {
            ViewStub castStub = findViewById(R.id.cast_mini_controller);
            castStub.inflate();
        }
        try {
            // This preferences file is wiped on every create.
            SharedPreferences prefs = getSharedPreferences("fi.welnevik.clip_recommendation_preference", Context.MODE_PRIVATE);
            if (prefs != null) {
                prefs.edit().clear().apply();
            }
        } catch (Exception e) {
            Log.d("MainActivity", "Couldn't clear recommended file: " + e.getMessage());
        }
        ActivitySetup.applyTo(this);
        initialized = true;
        // Launch extras and data are captured before the intent is emptied, because the launch
        // chain only uses them after the home fragment is ready.
        Intent initialIntent = getIntent();
        Bundle extras = initialIntent != null ? initialIntent.getExtras() : null;
        Uri data = initialIntent != null ? initialIntent.getData() : null;
        clearIntentExtras(initialIntent);
        // The chain switches to the main thread before each step that writes shared state or
        // touches views: AppConfig, the singletons, and the fragment transaction in the callbacks.
        launchSubscription = ApiWrapper.fetchConfig()
                .retry(3)
                .onErrorReturn(MainActivity::fallbackConfig)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MainActivity::loadCatalog)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MainActivity::loadNavigation)
                .map(MainActivity::checkPasswordReset)
                .flatMap(MainActivity::fetchUserObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onLaunchReady(consentManager, fragmentManager, extras, data, result),
                        throwable -> onLaunchError(fragmentManager, consentManager, throwable)
                );
        cedexisMonitor = Cedexis.init(this);
    }

    @Override
    public void onDestroy() {
        playbackSubscription.unsubscribe();
        if (launchSubscription != null) {
            launchSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Volume keys are passed to a visible news player in the home fragment's child manager so it
     * can update its mute state. The key is then always passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment homeFragment = fragmentManager.getPrimaryNavigationFragment();
                if (homeFragment != null) {
                    Fragment uutisetFragment = homeFragment.getChildFragmentManager()
                            .findFragmentByTag("fragment_uutiset");
                    if (uutisetFragment instanceof NewsPlayerFragment &&
                            uutisetFragment.isAdded() &&
                            uutisetFragment.isVisible()) {
                        ((NewsPlayerFragment) uutisetFragment).resetMuteFor(keyCode);
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent becomes current so that handleIntent and later getIntent calls see it.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * The view model's value is cleared and its observers removed before pausing. The push
     * reminder subscription is released here and made again by handleIntent on resume.
     */
    @Override
    protected void onPause() {
        MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.getLiveData().setValue(null);
        viewModel.getLiveData().removeObservers(this);
        if (pushSubscription != null) {
            pushSubscription.unsubscribe();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles whatever intent is still current. After onCreate or onNewIntent it has already
        // been emptied, so normally only the reminder subscription is renewed.
        handleIntent(getIntent());
        if (cedexisMonitor != null) {
            cedexisMonitor.start(1, 19945);
            Log.d("MainActivity", "Cedexis started for zone " + 1 + ", customer: " + 19945);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("orientation-lock-handled", true);
        // The live manager's state is used while it exists; otherwise the cached flag from the
        // last onStop is saved.
        if (pipManager == null) {
            outState.putBoolean("pip-enabled", pipEnabled);
        } else {
            outState.putBoolean("pip-enabled", pipManager.isEnabled());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new PipManager is made on each start when the device allows PiP, and the saved or
        // cached enabled state is applied to it.
        if (PipManager.isPipEnabled(this)) {
            pipManager = new PipManager(this);
            pipManager.finishOtherPipPlayers();
            pipManager.setEnabled(pipEnabled);
        }
        PreviewPlayer.SharedPlayerHolder.initialize("main");
        // Skipped on the first start after onCreate, because the launch chain already loads the
        // user. After a restart, the user is re-read to catch a password reset.
        if (!initialized) {
            UserRepository.observeUser()
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUserLoaded, MainActivity::logStartError);
        }
        initialized = false;
    }

    @Override
    protected void onStop() {
        PreviewPlayer.SharedPlayerHolder.release("main");
        if (pipManager != null) {
            // The enabled state is cached before the manager is dropped so that onStart and
            // onSaveInstanceState can restore it.
            pipEnabled = pipManager.isEnabled();
            pipManager.unregisterPipReceiver();
            pipManager = null;
        }
        if (sessionSubscription != null) {
            sessionSubscription.unsubscribe();
        }
        if (profileSubscription != null) {
            profileSubscription.unsubscribe();
        }
        // The intent is emptied again, so returning to the activity does not replay it.
        clearIntentExtras(getIntent());
        super.onStop();
    }

    /**
     * Entering PiP on leave is tried only while a manager exists, that is, between onStart and
     * onStop. Failures are logged and reported.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (pipManager == null) {
            return;
        }
        try {
            pipManager.enterPictureInPictureMode();
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to enter PiP mode", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Hosts that launch URIs may use: the app's own "program" host and the site's domain. The site
     * host selects the site-specific path rules in parseCategoryAndAsset.
     */
    enum LaunchIntentHost {
        PROGRAM,
        MTV_FI;

        public static LaunchIntentHost fromHost(String host) {
            if (host == null) {
                return null;
            }
            if ("program".equals(host)) {
                return PROGRAM;
            }
            // Subdomains of the site domain are accepted, but other hosts that merely contain the
            // domain are not.
            if ("mtv.fi".equals(host) || host.endsWith(".mtv.fi")) {
                return MTV_FI;
            }
            return null;
        }
    }

    /**
     * Process-wide index from path to PathItem, replaced in full by each successful catalog load.
     * Before the first load, every lookup returns null.
     */
    public enum PathItems {
        INSTANCE;

        private Dictionary<String, PathItem> pathItems;

        public PathItem find(String path) {
            if (pathItems == null) {
                return null;
            }
            return pathItems.get(path);
        }

        public void setPathItems(Dictionary<String, PathItem> items) {
            pathItems = items;
        }
    }

    /**
     * Process-wide navigation data: the latest tree plus a flat map from path to the title shown
     * for it.
     */
    public enum NavigationTree {
        INSTANCE;

        private HashMap<String, String> pathsAndTitles = new HashMap<>();
        private List<TreeItem> tree;

        /**
         * A top-level item maps to its own title, and each nested item maps to its direct parent's
         * title. Example: "/series" titled "Series" with child "/series/drama" titled "Drama" and
         * grandchild "/series/drama/x" gives "/series"→"Series", "/series/drama"→"Series" and
         * "/series/drama/x"→"Drama".
         */
        private void buildPathMap(List<TreeItem> items) {
            HashMap<String, String> paths = new HashMap<>();
            for (TreeItem item : items) {
                if (item.getSubs() != null && !item.getSubs().isEmpty()) {
                    addPathTitles(item.getTitle(), item, paths);
                } else {
                    paths.put(item.getPath(), item.getTitle());
                }
            }
            // The map is built aside and then swapped in, so a failure during building leaves the
            // old titles in place.
            pathsAndTitles.clear();
            pathsAndTitles.putAll(paths);
        }

        /**
         * Checks the whole current level first, then searches each item's children in order, depth
         * first. The first match found wins. A null child list ends that branch.
         */
        private TreeItem findTreeItem(String path, List<TreeItem> items) {
            if (items == null) {
                return null;
            }
            TreeItem match = Iterables.tryFind(items, candidate -> matchesPath(path, candidate)).orNull();
            if (match == null) {
                for (TreeItem item : items) {
                    TreeItem nested = findTreeItem(path, item.getSubs());
                    if (nested != null) {
                        return nested;
                    }
                }
            }
            return match;
        }

        private void addPathTitles(String title, TreeItem item, HashMap<String, String> paths) {
            paths.put(item.getPath(), title);
            if (item.getSubs() != null && !item.getSubs().isEmpty()) {
                for (TreeItem sub : item.getSubs()) {
                    addPathTitles(item.getTitle(), sub, paths);
                }
            }
        }

        private static boolean matchesPath(String path, TreeItem item) {
            return item != null && path.equals(item.getPath());
        }

        // Falls back to the path with a leading slash added and/or a trailing slash removed.
        private String resolvePath(HashMap<String, String> pathsWithTitles, String path) {
            if (pathsWithTitles.containsKey(path)) {
                return path;
            }
            String alternative = null;
            if (path.endsWith("/") && !path.startsWith("/")) {
                alternative = "/" + path.substring(0, path.length() - 1);
            } else if (path.endsWith("/")) {
                alternative = path.substring(0, path.length() - 1);
            } else if (!path.startsWith("/")) {
                alternative = "/" + path;
            }
            if (!TextUtils.isEmpty(alternative) && pathsWithTitles.containsKey(alternative)) {
                return alternative;
            }
            return path;
        }

        /**
         * A null or empty list is ignored, so the last good tree and titles stay in use.
         */
        public void setTree(List<TreeItem> items) {
            if (items != null && !items.isEmpty()) {
                buildPathMap(items);
                tree = items;
            }
        }

        /**
         * Returns null before any tree is set, for a null path, and for a path that is unknown
         * even after resolvePath.
         */
        public String getTitleForPath(String path) {
            if (!pathsAndTitles.isEmpty() && path != null) {
                String resolvedPath = resolvePath(pathsAndTitles, path);
                if (resolvedPath != null) {
                    return pathsAndTitles.get(resolvedPath);
                }
            }
            return null;
        }

        /**
         * Exact path match only; unlike getTitleForPath, no slash variants are tried.
         */
        public TreeItem getTreeItem(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            return findTreeItem(path, tree);
        }
    }
}
