/*
 * Turns navigation targets and ids into custom-scheme URIs, and routes those URIs to screens. The
 * build methods put a scheme such as showprogramdetails or playvideo and its query parameters into
 * a Uri. The openTarget methods pass through buildUri into openUriWithParams. That method first
 * offers some schemes to a HomeFragment tagged "default"; otherwise routeUri reads the scheme,
 * creates and configures a fragment, may clear back stacks, and hands the result to a
 * FragmentCallback, by default commitFragment. Some schemes never produce a fragment: playvideo
 * fetches data off the main thread and starts playback, and showbrowser may open an external
 * activity or a dialog.
 */
package fi.welnevik.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fi.welnevik.Application;
import fi.welnevik.ConsentType;
import fi.welnevik.R;
import fi.welnevik.activities.MainActivity;
import fi.welnevik.analytics.AnalyticsUtil;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.PathItem;
import fi.welnevik.domain.Target;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.fragments.BrowserFragment;
import fi.welnevik.fragments.CategoryGridFragment;
import fi.welnevik.fragments.CuratedFragment;
import fi.welnevik.fragments.EpgFragment;
import fi.welnevik.fragments.HomeFragment;
import fi.welnevik.fragments.NewsPlayerFragment;
import fi.welnevik.fragments.ProgramDetailsFragment;
import fi.welnevik.fragments.SearchFragment;
import fi.welnevik.fragments.SportsFragment;
import fi.welnevik.fragments.WebViewDialogFragment;
import fi.welnevik.fragments.myaccount.ProfileFragment;

import common.ConsentManager;
import common.ErrorReporter;
import common.PlaybackLauncher;
import common.UserRepository;

import config.AppConfig;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @brief This class contains static functions opening
 * <pre>
 * internal links and resolving custom uri approaches
 * </pre>
 *
 * @details Internal URI schemas
 * <pre>
 * showfrontpage?path=the/path
 * showcuratedgenre?path=the/path&title=some%20title
 * showgenrelisting?path=the/path&title=some%20title
 * epg?path=the/path&title=some%20title
 * showcollection?path=the/path&title=some%20title
 * sports?path=the/path
 * profile?path=the/path
 * resumeandfavorite?path=the/path&title=some%20title
 * showprogramdetails?id=93772&assetId=12345
 * playvideo?assetId=12345
 * search?q=search%20keyword
 * shownews?path=the/path&title=some%20title
 * showbrowser?url=the/url&title=some%20title&browser_style=fullscreen
 * </pre>
 */
@SuppressWarnings("ALL")
public class UriScheme {

    /**
     * @param value string value or null
     * @return the matching browser style, BROWSER for null or unknown values
     */
    public static BrowserStyle parseBrowserStyle(String value) {
        // Starts from BROWSER so that both a null value and a name that valueOf rejects (it throws
        // IllegalArgumentException, caught below) give BROWSER; for example "popup" becomes POPUP
        // after upper-casing, while "tab" stays BROWSER.
        BrowserStyle resolved = BrowserStyle.BROWSER;
        try {
            if (value != null) {
                resolved = BrowserStyle.valueOf(value.toUpperCase());
            }
        } catch (Exception e) {
            // unknown enum
        }
        return resolved;
    }

    /**
     * Receives the fragment resolved from an uri and decides how it is shown
     */
    public interface FragmentCallback {
        /**
         * routeUri calls this exactly once per routed fragment, after any back-stack popping, so
         * the implementation commits onto already cleared stacks; the two booleans tell it whether
         * to push a back-stack entry and which manager's container to use.
         */
        void onFragmentReady(
                FragmentManager activityFragmentManager,
                FragmentManager childFragmentManager,
                Fragment fragment,
                boolean fragmentUseBackStack,
                boolean fragmentUseChildFragmentManager,
                String fragmentTag
        );

    }

    /**
     * In routeUri, FULLSCREEN becomes an in-app BrowserFragment, POPUP a WebViewDialogFragment,
     * and BROWSER an ACTION_VIEW intent handled outside the app.
     */
    public enum BrowserStyle {
        FULLSCREEN, POPUP, BROWSER
    }


    /**
     * Builds a fragment tag from the first segment of the path
     *
     * @param pathOrTitle path of the page, when null the title is returned as is
     * @return data as a tag or null if the path can't be parsed
     */
    private static String fragmentTagFor(String pathOrTitle, String title) {
        // A null path returns the title as given, which may itself be null. Otherwise the tag
        // depends on the first path segment: "/ohjelmat/suosittelemme" gives
        // "fragment_/ohjelmat/suosittelemme" because the whole path is used, while "/foo/bar"
        // gives "fragment_foo" with an empty title or "fragment_some" with the title "Some".
        if (pathOrTitle != null) {
            try {
                final Uri u = Uri.parse(pathOrTitle);
                // A path with no segments, such as "" or "/", makes get(0) throw; the catch below
                // turns that into a null tag.
                String firstPath = u.getPathSegments().get(0);
                String path = u.getPath();
                switch (firstPath) {
                    case "uutiset":
                        return "fragment_uutiset";
                    case "ohjelmat":
                        return "fragment_" + (TextUtils.isEmpty(path) ? "" : path);
                    case "oma-katsomo":
                        return "fragment_oma_katsomo";
                    case "etusivu":
                        return "fragment_etusivu";
                    default: {
                        if (TextUtils.isEmpty(title)) {
                            return "fragment_" + firstPath;
                        } else {
                            return "fragment_" + title.toLowerCase();
                        }
                    }
                }
            } catch (Exception ex) {
                return null;
            }
        } else {
            return title;
        }
    }

    /**
     * Only fragments that push a back-stack entry trigger a reset in routeUri, and category grids
     * never do, so grid pages stack on top of the current history instead of replacing it.
     */
    private static boolean needsBackStackReset(Fragment fragment, boolean useBackStack, String path) {
        return useBackStack && !(fragment instanceof CategoryGridFragment);
    }

    /**
     * Replaces fragment using either the activity or child manager
     */
    private static void commitFragment(FragmentManager activityFragmentManager, FragmentManager childFragmentManager, Fragment fragment, boolean fragmentUseBackStack, boolean fragmentUseChildFragmentManager, String fragmentTag) {
        // Nothing is committed when the fragment is null or when the tab's child manager was
        // requested but is absent, for example because the tab fragment was not added.
        if (fragment != null && (!fragmentUseChildFragmentManager || childFragmentManager != null)) {
            try {
                FragmentTransaction fragmentTransaction = fragmentUseChildFragmentManager ? childFragmentManager.beginTransaction() : activityFragmentManager.beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);
                // Child transactions replace R.id.content inside the tab fragment; activity
                // transactions replace R.id.main_content.
                int id = fragmentUseChildFragmentManager ? R.id.content : R.id.main_content;
                // Only activity-level transactions get a back-stack entry; it is named
                // "backstack_child" or "drawer", the names routeUri pops inclusively when it
                // clears history.
                if (fragmentUseChildFragmentManager) {
                    fragmentTransaction.replace(id, fragment, fragmentTag);
                } else {
                    fragmentTransaction.replace(id, fragment, fragmentTag).addToBackStack(fragmentUseBackStack ? "backstack_child" : "drawer");
                }
                // commit is asynchronous; an exception, such as the IllegalStateException after
                // state saving, is logged and the navigation is dropped without informing the
                // caller.
                fragmentTransaction.commit();
            } catch (Exception ex) {
                // IllegalStateException if outside activity lifecycle method
                Log.e(Application.appName, Log.getStackTraceString(ex));
            }
        }
    }


    private static void markToolbarBack(Fragment frg) {
        // Reuses the existing arguments bundle so that extras from newInstance and from
        // setToolbarTitle survive; routeUri calls this after setToolbarTitle for genre listings,
        // and both write into the same bundle.
        Bundle b = frg.getArguments() != null ? frg.getArguments() : new Bundle();
        b.putBoolean("FRAGMENT_TOOLBAR_BACK", true);
        frg.setArguments(b);
    }


    private static void setToolbarTitle(Fragment frg, String path, String title, boolean useLogo) {

        Bundle b = frg.getArguments() != null ? frg.getArguments() : new Bundle();

        // The logo flag is set for front pages and for the exact path "/ohjelmat/suosittelemme" in
        // any case, which is where buildUri redirects "/ohjelmat"; every other page gets a text
        // title from resolveTitle.
        if (useLogo || "/ohjelmat/suosittelemme".equalsIgnoreCase(path)) { // uses regular title logo if true
            b.putBoolean("FRAGMENT_TOOLBAR_LOGO", true);
        } else {
            b.putString("FRAGMENT_TOOLBAR_TITLE", resolveTitle(path, title));
        }
        frg.setArguments(b);
    }

    private static void appendIfNotEmpty(Uri.Builder b, String key, String value) {
        // Null and empty values are left out of the URI entirely, so routeUri later reads them
        // back as null; for example a missing style makes parseBrowserStyle return BROWSER.
        if (!TextUtils.isEmpty(value)) {
            b.appendQueryParameter(key, value);
        }
    }


    /**
     * Build a collection uri, a null title is stored as an empty one
     */
    private static Uri buildCollectionUri(String path, String title) {
        Uri.Builder b = new Uri.Builder();
        // A null title is stored as "" rather than omitted, so routeUri reads an empty title
        // instead of null for collections.
        b.scheme("showcollection").appendQueryParameter("title", title != null ? title : "").appendQueryParameter("path", path);
        return b.build();
    }

    private static Uri buildFavoritesUri(String path, String title) {
        Uri.Builder b = new Uri.Builder();
        // The title is resolved when the URI is built, so a title from the navigation tree
        // replaces the caller's title.
        b.scheme("resumeandfavorite").appendQueryParameter("path", path).appendQueryParameter("title", resolveTitle(path, title));
        return b.build();
    }

    private static String resolveTitle(String path, String title) {
        // Never returns null: the title from the navigation tree wins, then the given title, then
        // "". With a null path the tree is not consulted at all.
        if (path != null) {
            String originalTitle = title;
            try {
                title = MainActivity.NavigationTree.INSTANCE.getTitleForPath(path);
                title = title != null ? title : originalTitle != null ? originalTitle : "";
            } catch (StackOverflowError ex) {
                ErrorReporter.log("UriScheme", "Error parsing tree recursively: " + ex.getMessage());
                ErrorReporter.logException(ex);
                title = originalTitle != null ? originalTitle : "";
            }

        } else {
            title = title != null ? title : "";
        }
        return title;
    }

    public static void playVideoAsset(FragmentActivity activity, long assetId) {
        // Pairs the fetched video with the first user emission; the outer take(1) ensures that at
        // most one playback is launched even if either source emits again. The work runs on the IO
        // scheduler and the result is delivered on the main thread, because launching touches the
        // activity. Errors are only logged.
        Observable.combineLatest(
                ApiWrapper.fetchVideoWithHistory(assetId, false),
                UserRepository.observeUser().take(1),
                Pair::new
        ).take(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> launchPlayback(activity, data), UriScheme::onError);
    }

    private static void launchPlayback(FragmentActivity activity, Pair<Video, User> data) {
        // first is the fetched Video and second the current User, in the order combineLatest
        // received them.
        PlaybackLauncher.launch(activity, data.first, data.second);
    }

    private static void onError(Throwable t) {
        // Only logs: a failed fetch ends with no playback and no message to the user.
        Log.e(Application.appName, Log.getStackTraceString(t));
    }

    public static Uri buildProfileUri(String path) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("profile");
        // The path key is omitted for null, so ProfileFragment later receives a null path from
        // getQueryParameter.
        if (path != null) {
            b.appendQueryParameter("path", path);
        }
        return b.build();
    }


    private static String toHttps(String url) {
        return url.startsWith("http:") ? url.replaceFirst("^http://", "https://") : url;
    }

    public static boolean openUri(FragmentActivity activityFragment, Uri uri) {
        // Opens without a back stack, so a HomeFragment tab may handle the URI itself.
        return openUriWithFlag(activityFragment, uri, false);
    }

    public static boolean openUriWithParams(FragmentActivity activityFragment, Uri uri, @Nullable NavigationParams pushParams, boolean useBackStack) {
        // The fragment tagged "default" is the current tab. It is used both for in-tab handling
        // and as the source of the child manager in routeUri.
        String tag = "default";
        Fragment frg = activityFragment.getSupportFragmentManager().findFragmentByTag(tag);
        // Requesting a back stack skips the HomeFragment shortcut, so a new fragment is always
        // created and pushed.
        if (!useBackStack && tryHandleInFragment(uri, pushParams, frg)) {
            return true;
        }
        return dispatchUri(activityFragment, uri, pushParams, frg);
    }

    public static boolean openUriWithFlag(FragmentActivity activityFragment, Uri uri, boolean useBackStack) {
        return openUriWithParams(activityFragment, uri, null, useBackStack);
    }

    private static boolean tryHandleInFragment(Uri uri, @Nullable NavigationParams pushParams, Fragment frg) {
        // Applies only to an added HomeFragment tab. The six schemes below are delegated with
        // their path or query; any other scheme returns false so that dispatchUri builds a
        // fragment instead.
        if (uri != null && uri.getScheme() != null && frg != null && frg.isAdded() && frg instanceof HomeFragment) {
            HomeFragment fra = (HomeFragment) frg;
            String path = uri.getQueryParameter("path");
            switch (uri.getScheme()) {
                case "showfrontpage":
                    fra.openFrontPage(path, pushParams);
                    return true;
                case "resumeandfavorite":
                    fra.resumeAndFavorite(path, pushParams);
                    return true;
                case "profile":
                    fra.openProfile(path, pushParams);
                    return true;
                case "shownews":
                    fra.openNews(path, pushParams);
                    return true;
                case "search":
                    fra.search(uri.getQueryParameter("q"), pushParams);
                    return true;
                case "sports":
                    fra.sports(path, pushParams);
                    return true;
            }
        }
        return false;
    }

    /**
     * @param activityFragment ui context
     * @param target           how and what to open
     */
    public static void openTarget(FragmentActivity activityFragment, Target target) {
        openTargetWithFlag(activityFragment, target, false);
    }

    public static void openTargetWithParams(FragmentActivity activityFragment, Target target, @Nullable NavigationParams pushParams, boolean useBackStack) {
        // A target that buildUri cannot encode yields null and nothing is opened, without feedback
        // to the caller.
        final Uri uri = buildUri(target);
        if (uri != null) {
            openUriWithParams(activityFragment, uri, pushParams, useBackStack);
        }
    }

    public static void openTargetWithFlag(FragmentActivity activityFragment, Target target, boolean useBackStack) {
        openTargetWithParams(activityFragment, target, null, useBackStack);
    }

    public static void openTargetTracked(FragmentActivity activityFragment, Target target, String pushCategory, String pushAction, Map<AnalyticsUtil.AnalyticsDataKey, Object> data) {
        // Targets with a null or empty path are ignored here; the category, action and analytics
        // data travel in NavigationParams to the in-tab handlers or into routeUri.
        if (target != null && !TextUtils.isEmpty(target.getPath())) {
            openTargetWithParams(activityFragment, target, new NavigationParams(true, pushCategory, pushAction, data), false);
        }
    }

    public static void openTargetWithData(FragmentActivity activityFragment, Target target, Map<AnalyticsUtil.AnalyticsDataKey, Object> data) {
        if (target != null && !TextUtils.isEmpty(target.getPath())) {
            openTargetWithParams(activityFragment, target, new NavigationParams(true, null, null, data), false);
        }
    }

    @Nullable
    public static Uri buildUri(Target target) {
        // Any exception, including a null target or null path, is logged at debug level and turns
        // into a null URI, so callers only need a null check.
        Uri uri = null;
        try {
            Target.TargetType t = target.getTargetType();
            switch (t) {
                case WEB: {
                    uri = buildBrowserUri(target.getPath(), target.getTitle(), target.getStyle());
                    break;
                }
                case CATEGORY: {
                    // With a video id the target plays that asset directly; without one it opens
                    // program details; without a category id no URI is built.
                    String programId = target.getCategoryId();
                    String assetId = target.getCategoryVideoId();
                    if (programId != null) {
                        uri = assetId != null ? buildPlayUri(assetId) : buildProgramIdUri(programId);
                    }
                    break;
                }
                case PLAY: {
                    long id = target.getPlayId();
                    // Only positive ids are played; 0 or a negative id leaves the URI null.
                    if (id > 0) {
                        uri = buildPlayUri(String.valueOf(id));
                    }
                    break;
                }
                case UUTISET: {
                    uri = buildNewsUri(target.getPath(), "");
                    break;
                }
                case URHEILU: {
                    uri = buildSportsUri(target.getPath());
                    break;
                }
                case SEARCH: {
                    String searchText = target.getSearchString();
                    if (searchText != null) {
                        uri = buildSearchUri(searchText);
                    }
                    break;
                }
                case ETUSIVU: {
                    uri = buildFrontPageUri(target.getPath(), "");
                    break;
                }
                // Both favorites target types share one URI scheme.
                case SUOSIKIT:
                case FAVORITES: {
                    String title = target.getTitle();
                    uri = buildFavoritesUri(target.getPath(), title);
                    break;
                }
                case COLLECTION: {
                    String title = target.getTitle();
                    uri = buildCollectionUri(target.getPath(), title);
                    break;
                }
                case CUSTOM_PATH: {
                    String path = target.getPath();
                    // The match is exact and ignores case, so "/ohjelmat/x" is not redirected.
                    if (path.equalsIgnoreCase("/ohjelmat")) { // Redirect /ohjelmat to its recommendations page
                        path = "/ohjelmat/suosittelemme";
                    }
                    String title = target.getTitle();
                    if (title == null) {
                        title = target.getGeneratedTitle();
                    }

                    // The query and fragment are stripped before the PathItems lookup, while the
                    // unstripped path is still stored in the URI; a path unknown to PathItems
                    // leaves the URI null.
                    String parsedPath = Uri.parse(path).getPath();
                    PathItem pi = MainActivity.PathItems.INSTANCE.find(parsedPath);
                    if (pi != null) {
                        PathItem.PathType pt = pi.getPathType();
                        // Any path containing "urheilu-live" becomes epg whatever its type;
                        // otherwise CURATED gives showcuratedgenre, EPG gives epg, and any other
                        // type gives showgenrelisting. For example, a CURATED item at
                        // "/x/urheilu-live" gives epg.
                        String scheme = pt == PathItem.PathType.CURATED &&
                                !path.contains("urheilu-live") ? "showcuratedgenre" : pt == PathItem.PathType.EPG || path.contains("urheilu-live") ? "epg" : "showgenrelisting";
                        Uri.Builder b = new Uri.Builder();
                        b.scheme(scheme).appendQueryParameter("path", path);
                        // An empty title is left out, so routeUri and resolveTitle fall back to
                        // the navigation tree or "".
                        if (!TextUtils.isEmpty(title)) {
                            b.appendQueryParameter("title", title);
                        }
                        uri = b.build();

                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Log.d("UriScheme", Log.getStackTraceString(ex));
            return null;
        }
        return uri;
    }

    public static Uri buildNewsUri(String path, String keyword) {
        final Uri.Builder b = new Uri.Builder();
        // The keyword is stored under "title", and routeUri passes it to NewsPlayerFragment as
        // that fragment's title.
        b.scheme("shownews").appendQueryParameter("path", path).appendQueryParameter("title", keyword);
        return b.build();
    }

    public static Uri buildVideoUri(Video v) {
        // A playable video is played by its own id; otherwise the details page of its main
        // category opens with the video id as the asset.
        return v.isPlayable() ? buildPlayUri(Long.toString(v.getId())) : buildProgramAssetUri(Long.toString(v.getMainCategoryId()), Long.toString(v.getId()));
    }

    /**
     * Create an uri for playing an asset, the news asset opens the news page instead
     */
    public static Uri buildPlayUri(String assetId) {
        Uri uri;
        // The configured news asset id is compared as text, so an assetId string equal to it opens
        // the news page at "/uutiset" instead of playing the asset.
        if (String.valueOf(AppConfig.getInstance().news24AssetId).equals(assetId)) {
            uri = buildNewsUri("/uutiset", "uutiset");
        } else {
            Uri.Builder b = new Uri.Builder();
            b.scheme("playvideo").appendQueryParameter("assetId", assetId);
            uri = b.build();
        }
        return uri;
    }

    public static Uri buildSearchUri(String keyword) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("search").appendQueryParameter("q", keyword);
        return b.build();
    }

    public static Uri buildProgramUri(long programId) {
        Uri uri;
        // Same news redirect as buildPlayUri, but compared as a number against the configured news
        // category id.
        if (AppConfig.getInstance().news24CategoryId == programId) {
            uri = buildNewsUri("/uutiset", "uutiset");
        } else {
            Uri.Builder b = new Uri.Builder();
            b.scheme("showprogramdetails").appendQueryParameter("id", Long.toString(programId));
            uri = b.build();
        }
        return uri;
    }

    public static Uri buildContentUri(ContentObject contentObject) {
        return buildProgramUri(contentObject.getId());
    }

    /**
     * Build uri for opening a program details page
     */
    public static Uri buildProgramIdUri(String programId) {
        // Unlike buildProgramUri, this does not check for the news category, so the details page
        // is always built.
        Uri.Builder b = new Uri.Builder();
        b.scheme("showprogramdetails").appendQueryParameter("id", programId);
        return b.build();
    }

    public static Uri buildProgramAssetUri(String programId, String assetId) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("showprogramdetails").appendQueryParameter("id", programId)
                .appendQueryParameter("assetId", assetId);
        return b.build();
    }

    private static Uri buildFrontPageUri(String path, String title) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("showfrontpage").appendQueryParameter("path", path);
        return b.build();
    }

    public static Uri buildSportsUri(String path) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("sports").appendQueryParameter("path", path);
        return b.build();
    }

    /**
     * @param browserStyle fullscreen, popup, browser (default)
     */
    private static Uri buildBrowserUri(String path, String title, String browserStyle) {
        // The keys url, title and browser_style are the ones the showbrowser case of routeUri
        // reads back.
        Uri.Builder b = new Uri.Builder();
        b.scheme("showbrowser");
        appendIfNotEmpty(b, "url", path);
        appendIfNotEmpty(b, "title", title);
        appendIfNotEmpty(b, "browser_style", browserStyle);
        return b.build();
    }

    public static boolean isExternalBrowser(Target target) {
        // The "http" prefix also matches "https"; the result is true only when the style parses to
        // FULLSCREEN or POPUP, the two styles routeUri shows inside the app after a consent check.
        return target.getPath().startsWith("http") && parseBrowserStyle(target.getStyle()) != BrowserStyle.BROWSER;
    }

    private static boolean dispatchUri(FragmentActivity activityFragment, Uri uri, @Nullable NavigationParams pushParams, Fragment frg) {
        // Binds commitFragment as the callback; other callers of routeUri can pass their own
        // callback to decide how the fragment is shown.
        return routeUri(activityFragment, uri, pushParams, frg,
                (activityFragmentManager, childFragmentManager, fragment, fragmentUseBackStack, fragmentUseChildFragmentManager, fragmentTag) ->
                        commitFragment(activityFragmentManager, childFragmentManager, fragment, fragmentUseBackStack, fragmentUseChildFragmentManager, fragmentTag));
    }

    private static Fragment findFragmentInManagers(FragmentManager activityFragmentManager,
                                                    FragmentManager childFragmentManager,
                                                    String tag) {
        // The activity manager is searched first and the tab's child manager only on a miss; a
        // null tag finds nothing.
        if (tag != null) {
            Fragment frg = activityFragmentManager.findFragmentByTag(tag);
            if (frg == null && childFragmentManager != null) {
                frg = childFragmentManager.findFragmentByTag(tag);
            }
            return frg;
        }
        return null;
    }

    public static boolean routeUri(FragmentActivity activityFragment,
                                    Uri uri,
                                    @Nullable NavigationParams pushParams,
                                    Fragment currentTabFragment,
                                    FragmentCallback callback) {
        // A null URI or one without a scheme returns false so the caller knows nothing was opened.
        if (uri == null || uri.getScheme() == null) {
            return false;
        }

        FragmentManager activityFragmentManager = activityFragment.getSupportFragmentManager();
        // The child manager exists only for an added tab fragment. When it is null, child-targeted
        // fragments are dropped by commitFragment unless the reset block below adopts the
        // "default" fragment's manager.
        FragmentManager childFragmentManager = (currentTabFragment != null && currentTabFragment.isAdded())
                ? currentTabFragment.getChildFragmentManager() : null;

        Fragment fragment = null;
        String fragmentPath = null;
        String fragmentTitle = null;
        String fragmentTag = null;
        String browserUrl = null;
        String browserTitle = null;
        String browserStyle = null;
        boolean fragmentUseBackStack = false;
        boolean fragmentUseChildFragmentManager = false;
        Map<AnalyticsUtil.AnalyticsDataKey, Object> data = null;

        // The title, path and tag are read once for every scheme; some cases below override the
        // tag.
        fragmentTitle = uri.getQueryParameter("title");
        fragmentPath = uri.getQueryParameter("path");
        fragmentTag = fragmentTagFor(fragmentPath, fragmentTitle);

        if (pushParams != null) {
            // Analytics data from NavigationParams is forwarded to the fragments that accept it.
            data = pushParams.getAnalyticsData();
        }

        switch (uri.getScheme()) {
            case "showfrontpage": {
                fragment = CuratedFragment.newInstance(CuratedFragment.PageType.MAIN, fragmentPath, fragmentTitle, data);
                setToolbarTitle(fragment, fragmentPath, fragmentTitle, true);
                fragmentUseBackStack = true;
                fragmentUseChildFragmentManager = true;
                break;
            }
            case "showcuratedgenre": {
                String tag = fragmentTagFor(fragmentPath, fragmentTitle);
                // Looks in both managers for a page with the same tag. A visible match means the
                // page is already shown, and nothing changes. A hidden match with a tab manager
                // pops the tab's top entry and reports success without creating a new page.
                // Without a tab manager a new page is created.
                Fragment existing = findFragmentInManagers(activityFragmentManager, childFragmentManager, tag);
                if (existing != null) {
                    if (existing.isVisible()) { // page is already shown
                        return true;

                    }
                    if (childFragmentManager != null) { // navigate back to the existing page
                        childFragmentManager.popBackStackImmediate();
                        return true;
                    }
                }

                fragment = CuratedFragment.newInstance(CuratedFragment.PageType.CATEGORY, fragmentPath, fragmentTitle, data);
                setToolbarTitle(fragment, fragmentPath, fragmentTitle, false);
                break;
            }
            case "playvideo": {
                String videoId = uri.getQueryParameter("assetId");
                // A missing assetId still returns true with nothing played; a non-numeric one
                // makes parseLong throw NumberFormatException, which is not caught here.
                if (videoId != null) {
                    playVideoAsset(activityFragment, Long.parseLong(videoId));
                }
                return true;
            }
            case "epg": {
                // EPG pages go into the activity container with a back-stack entry.
                fragment = EpgFragment.newInstance(fragmentPath);
                fragmentUseBackStack = true;
                break;
            }
            case "sports": {
                fragment = SportsFragment.newInstance(fragmentPath);
                fragmentUseBackStack = true;
                fragmentUseChildFragmentManager = true;
                // The tag comes from the path alone, so for example "/a/b" gives "fragment_a"
                // whatever the title.
                fragmentTag = fragmentTagFor(fragmentPath, "");
                break;
            }
            case "search": {
                fragment = SearchFragment.newInstance(uri.getQueryParameter("q"), data);
                fragmentUseBackStack = true;
                fragmentUseChildFragmentManager = true;
                // Search URIs carry no path, so fragmentTagFor(null, "") returns "" and the search
                // fragment is tagged with an empty string.
                fragmentTag = fragmentTagFor(fragmentPath, "");
                break;
            }
            case "showcollection": {
                // Collections get no toolbar arguments and no back-stack flag, and are placed in
                // the activity container.
                fragment = CategoryGridFragment.newPathInstance(CategoryGridFragment.PageType.COLLECTION, fragmentPath, fragmentTitle, CategoryGridFragment.SectionType.PROGRAMS, data);
                break;
            }
            case "showgenrelisting": {
                fragment = CategoryGridFragment.newPathInstance(CategoryGridFragment.PageType.SUBCATEGORY, fragmentPath, fragmentTitle, CategoryGridFragment.SectionType.PROGRAMS, data);
                // Both helpers write into the same arguments bundle; the title is set first and
                // then the back-arrow flag is added.
                setToolbarTitle(fragment, fragmentPath, fragmentTitle, false);
                markToolbarBack(fragment);
                fragmentUseBackStack = true;
                break;
            }
            case "shownews": {
                // The news fragment receives the whole NavigationParams, not just the analytics
                // data.
                fragment = NewsPlayerFragment.newInstance(fragmentTitle, pushParams);
                fragmentUseBackStack = true;
                fragmentUseChildFragmentManager = true;
                break;
            }
            case "profile": {
                fragment = ProfileFragment.newInstance(fragmentPath);
                fragmentUseBackStack = true;
                fragmentUseChildFragmentManager = true;
                break;
            }
            case "showprogramdetails": {
                String programId = uri.getQueryParameter("id");
                String assetId = uri.getQueryParameter("assetId");
                if (assetId != null) {
                    // The id query parameter is required; if it is missing, parseLong(null) throws
                    // NumberFormatException, which propagates to the caller.
                    fragment = ProgramDetailsFragment.newInstanceWithAsset(Long.parseLong(programId), Long.parseLong(assetId), data);
                } else {
                    fragment = ProgramDetailsFragment.newInstance(Long.parseLong(programId), data);
                }
                break;
            }
            case "showbrowser": {
                browserUrl = uri.getQueryParameter("url");
                // A missing or malformed url makes the call report failure before any consent
                // check or UI.
                if (browserUrl == null || !URLUtil.isValidUrl(browserUrl)) {
                    return false;
                }
                browserTitle = uri.getQueryParameter("title");
                browserStyle = uri.getQueryParameter("browser_style");

                BrowserStyle bStyle = parseBrowserStyle(browserStyle);
                // Consent is checked only for in-app styles; a link sent to the external browser
                // needs no consent here.
                if (bStyle != BrowserStyle.BROWSER) {
                    // Embedded web content requires the functional cookies consent
                    if (!ConsentManager.getInstance(activityFragment.getApplicationContext()).hasConsent(
                            ConsentType.EmbeddedWebContent)) {
                        // Without consent a toast is shown, and false tells the caller that
                        // nothing was opened.
                        Toast.makeText(activityFragment,
                                activityFragment.getString(R.string.dialog_consent_denied_description,
                                        activityFragment.getString(R.string.consent_type_functional_cookies)),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    switch (bStyle) {
                        case FULLSCREEN:
                            // Fullscreen pages use the https form of the url and continue to the
                            // shared commit below: no back-stack flag, activity container, and a
                            // "drawer" back-stack entry added by commitFragment.
                            fragment = BrowserFragment.newInstance(toHttps(browserUrl), browserTitle);
                            break;
                        case POPUP: {
                            String popupUrl = toHttps(browserUrl);
                            FragmentManager fm = activityFragment.getSupportFragmentManager();
                            // The dialog is shown on the activity manager and the method returns
                            // early, so no back-stack reset or callback happens.
                            WebViewDialogFragment.newInstance(popupUrl, browserTitle).show(fm, "WebViewDialogFragment");
                            return true;
                        }
                    }
                } else {
                    // Open link in an external browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                    // The original url is used without https rewriting; if no app can handle the
                    // intent, startActivity throws ActivityNotFoundException, which is not caught
                    // here.
                    activityFragment.startActivity(browserIntent);
                    return true;
                }
                break;
            }
            default:
                // Unknown schemes return false before any fragment work.
                return false;
        }

        // The history is cleared when the new fragment pushes an entry and is not a category grid,
        // or when NavigationParams requests it.
        if (needsBackStackReset(fragment, fragmentUseBackStack, fragmentPath) || (pushParams != null && pushParams.isClearBackStack())) {
            if (childFragmentManager != null) { // Pushed inside the current tab
                // Inside a tab, only that tab's "backstack_child" entries and everything above
                // them are popped.
                childFragmentManager.popBackStackImmediate("backstack_child", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                // Without a tab, the activity's "drawer" entries are popped inclusively. The
                // "default" fragment's child manager is then adopted, cleared, and also passed to
                // the callback, so child-targeted fragments can still be committed.
                activityFragmentManager.popBackStackImmediate("drawer", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // use the default fragment's child manager and clear its back stack
                Fragment frgInner = activityFragmentManager.findFragmentByTag("default");
                if (frgInner != null && frgInner.isAdded()) {
                    childFragmentManager = frgInner.getChildFragmentManager();
                    childFragmentManager.popBackStackImmediate("backstack_child", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        // Called after popping so that the new fragment lands on the cleaned stack.
        callback.onFragmentReady(
                activityFragmentManager,
                childFragmentManager,
                fragment,
                fragmentUseBackStack,
                fragmentUseChildFragmentManager,
                fragmentTag);

        // Returns true even if the callback drops the fragment, for example when commitFragment
        // has no manager or its commit fails.
        return true;
    }

    public static void showDeferredGrid(FragmentActivity activityFragment, CuratedContent curation, String colsTabTitle, boolean containsNews, Map<AnalyticsUtil.AnalyticsDataKey, java.lang.Object> data) {
        // Curations containing news get the NEWS section layout, all others get PROGRAMS.
        CategoryGridFragment.SectionType sectionType = containsNews ? CategoryGridFragment.SectionType.NEWS : CategoryGridFragment.SectionType.PROGRAMS;
        CategoryGridFragment frg = (CategoryGridFragment) CategoryGridFragment.newDeferredInstance(CategoryGridFragment.PageType.DEFERRED, curation, colsTabTitle, sectionType, data);
        FragmentManager tabManager = activityFragment.getSupportFragmentManager();
        String tag = "default";
        Fragment currentTabFrg = tabManager.findFragmentByTag(tag);
        // The grid is committed only while the "default" tab fragment is added. It goes into the
        // activity container under a "drawer" back-stack entry and without a tag.
        if (currentTabFrg != null && currentTabFrg.isAdded()) {
            commitFragment(tabManager, null, frg, false, false, null);
        }
    }

}
