/*
 * Routes analytics from the app to a fixed set of reporters through one shared PublishSubject.
 * initialize builds the reporter list once, and startAnalyticsListener applies consent to each
 * reporter and subscribes it to the subject. The send methods wrap a payload in an AnalyticsEvent
 * tagged with an event type and push it into the subject. A PublishSubject keeps no history, so an
 * event sent before the listener starts, or after stopAnalyticsListener, reaches no reporter.
 * User, sub profile and consent changes skip the stream and go straight to each reporter, and the
 * getMetadata overloads build the enum-keyed maps that travel with events.
 */
package fi.welnevik.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.mobile.Config;

import fi.welnevik.ConsentType;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.PromoResult;
import fi.welnevik.domain.Target;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.domain.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.PlayEvent;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class AnalyticsManager {
    
    /**
     * toString returns the lowercase text handed to reporters, not the constant name; the other
     * text-carrying enums below follow the same pattern.
     */
    public enum AnalyticsUserEventType {
        LOGIN("login"),
        LOGOUT("logout");

        private final String text;

        AnalyticsUserEventType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    
    public enum AnalyticsEventType {
        ACCESS_DENIED("accessdenied"),
        LOGIN("login"),
        PASSWORD_RESET("passwordreset"),
        DOWNLOAD_VIDEO_START("downloadvideostart"),
        DOWNLOAD_VIDEO_CANCEL("downloadvideocancel"),
        DOWNLOAD_VIDEO_COMPLETE("downloadvideocomplete"),
        UPDATE_OFFLINE_LICENSE("updatelicense"),
        RATE_CONTENT("ratecontent"),
        USER_SURVEY_SEND("usersurveysend"),
        USER_SURVEY_CLOSE("usersurveyclose");

        private final String text;

        AnalyticsEventType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The path text is what the getMetadata overloads store under the Page metadata key.
     */
    public enum PagePath {
        ANALYTICS_PAGE_PATH_LOGIN("/kirjautuminen"),
        ANALYTICS_PAGE_PATH_FORGOT_PASSWORD("/salasanareset"),
        ANALYTICS_PAGE_PATH_SEARCH("/haku"),
        ANALYTICS_PAGE_PATH_SIDEBAR("/navigaatio"),
        ANALYTICS_PAGE_PATH_PUSH("/push"),
        ANALYTICS_PAGE_UUTISET_24("/uutiset");

        private final String text;

        PagePath(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Has no text form: getMetadata(AnalyticsFiamSection) and getMetadata(Category) store the enum
     * constant itself as the parent page path value, not a string.
     */
    public enum AnalyticsFiamSection {
        NEWS,
        PROGRAMS,
        NO_SECTION
    }

    public enum AnalyticsComponentName {
        ANALYTICS_COMPONENT_NAME_HERO ("herocomponent"),
        ANALYTICS_COMPONENT_NAME_PROMOTION_PAGER ("widepromotion"),
        ANALYTICS_COMPONENT_NAME_IMAGE_STRIP ("defaultcomponent"),
        ANALYTICS_COMPONENT_NAME_RESUME ("resumecomponent"),
        ANALYTICS_COMPONENT_NAME_FAVORITES ("favoritescomponent"),
        ANALYTICS_COMPONENT_NAME_RECOMMENDATIONS ("recommendationscomponent"),
        ANALYTICS_COMPONENT_NAME_LIVE_LIST ("livelistcomponent"),
        ANALYTICS_COMPONENT_NAME_CATEGORY_LINK ("categorylinkscomponent"),
        ANALYTICS_COMPONENT_NAME_FEATURED ("featuredcomponent"),
        ANALYTICS_COMPONENT_NAME_PROMOTION_CMORE ("episodelistpromotioncmorecomponent"),
        ANALYTICS_COMPONENT_NAME_DEFERRED_STRIP ("deferredstripcomponent"),
        ANALYTICS_COMPONENT_NAME_DEFERRED_LIVE_LIST ("deferredlivelistcomponent"),
        ANALYTICS_COMPONENT_NAME_USER_SURVEY ("usersurvey");

        private final String text;

        AnalyticsComponentName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }


    /**
     * Keys of every metadata map built here; toString gives the key text reporters can emit, for
     * example "Page" or "assetid".
     */
    public enum AnalyticsMetadata {
        ANALYTICS_METADATA_PAGE_PATH("Page"),
        ANALYTICS_METADATA_ASSET_TYPE("assettype"),
        ANALYTICS_METADATA_ASSET_ID("assetid"),
        ANALYTICS_METADATA_CATEGORY_ID("categoryid"),
        ANALYTICS_METADATA_BUTTON_NAME("buttonname"),
        ANALYTICS_METADATA_FILTER_ID("filterid"),
        ANALYTICS_METADATA_FILTER_PATH("filterpath"),
        ANALYTICS_METADATA_CURATED_COMPONENT_NAME("componentname"),
        ANALYTICS_METADATA_CURATED_COMPONENT_ID("componentid"),
        ANALYTICS_METADATA_CURATED_COMPONENT_POSITION_ID("positionid"),
        ANALYTICS_METADATA_SEARCH_QUERY("searchquery"),
        ANALYTICS_METADATA_NUM_SEARCH_RESULTS("numresults"),
        ANALYTICS_METADATA_USER("user"),
        ANALYTICS_METADATA_CONTENT_RATING("contentrating"),
        ANALYTICS_METADATA_PARENT_PAGE_PATH("parentpagepath"),
        ANALYTICS_METADATA_PUSH_ID("pushid"),
        ANALYTICS_METADATA_SURVEY_ID("usersurveyid"),
        ANALYTICS_METADATA_SURVEY_SCORE("usersurveyscore"),
        ANALYTICS_METADATA_TITLE("title");

        private final String text;

        AnalyticsMetadata(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum ButtonName {
        ANALYTICS_BUTTON_NAME_LOGIN("kirjaudu"),
        ANALYTICS_BUTTON_NAME_FORGOT_PASSWORD("salasanaunohtunut"),
        ANALYTICS_BUTTON_NAME_RESET_PASSWORD("jatka"),
        ANALYTICS_BUTTON_NAME_CMORE_WEB_LINK("tutustucmoreen"),
        ANALYTICS_BUTTON_NAME_TWITTER("twitter"),
        ANALYTICS_BUTTON_NAME_FACEBOOK("facebook"),
        ANALYTICS_BUTTON_NAME_CUSTOMER_SUPPORT("asiakaspalvelu"),
        ANALYTICS_BUTTON_NAME_LOG_OUT("kirjauduulos"),
        ANALYTICS_BUTTON_NAME_PROFILE("omattiedot"),
        ANALYTICS_BUTTON_NAME_SERVICE_MESSAGES("ilmoitukset"),
        ANALYTICS_BUTTON_NAME_CONTINUE_WATCHING("jatkakatselua"),
        ANALYTICS_BUTTON_NAME_HOME("etusivu"),
        ANALYTICS_BUTTON_NAME_SEARCH("haku"),
        ANALYTICS_BUTTON_NAME_USER_FAVORITES("suosikit"),
        ANALYTICS_BUTTON_NAME_HAMBURGER("menu"),
        ANALYTICS_BUTTON_NAME_RETURNING_CUSTOMER_PAMPERING_DIALOG_LINK("hemmottelulink"),
        ANALYTICS_BUTTON_NAME_RETURNING_CUSTOMER_PAMPERING_DIALOG_CLOSE("hemmottelusulje"),
        ANALYTICS_BUTTON_NAME_SURVEY_CLOSE("close"),
        ANALYTICS_BUTTON_NAME_SURVEY_SEND("send");

        private final String text;

        ButtonName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Empty until initialize runs, and while it is empty every forwarding method is a no-op and
     * startAnalyticsListener subscribes nothing.
     */
    private static List<AnalyticsReporter> analyticsReporters = new ArrayList<>();
    @Nullable
    private static CompositeSubscription subscriptions = null;
    /**
     * Single shared stream that all send methods push into and all reporters subscribe to; it is
     * hot and never completes here.
     */
    private static PublishSubject<AnalyticsEvent> analyticsEvents = PublishSubject.create();

    /**
     * Synchronized and guarded by the empty check, so repeated or concurrent calls cannot register
     * duplicate reporters; the order of the adds fixes the order in which reporters receive
     * forwarded calls and subscriptions.
     */
    public static synchronized void initialize(Context context) {
        if (analyticsReporters.size() == 0) {
            // The Adobe SDK gets its context before the Adobe reporter is created
            Config.setContext(context);

            AnalyticsReporter adobeAnalytics = new AdobeAnalytics(context);
            analyticsReporters.add(adobeAnalytics);

            AnalyticsReporter fiamReporter = new FiamReporter();
            analyticsReporters.add(fiamReporter);

            AnalyticsReporter crashlyticsManager = new CrashlyticsManager();
            analyticsReporters.add(crashlyticsManager);

            AnalyticsReporter firebase = new FirebaseAnalyticsManager();
            analyticsReporters.add(firebase);
        }
    }

    /**
     * Only forwards consent to each reporter and leaves running subscriptions alone; before
     * initialize it does nothing.
     */
    public static void updateConsentStatus(@NonNull Map<ConsentType, Boolean> consentStatus) {
        for (AnalyticsReporter reporter : analyticsReporters) {
            reporter.updateConsentStatus(consentStatus);
        }
    }

    /**
     * Any earlier listener is stopped first so a reporter is never subscribed twice, and consent
     * is applied before each subscription so the first events a reporter sees are already judged
     * against current consent.
     */
    public static void startAnalyticsListener(@NonNull Map<ConsentType, Boolean> consentStatus) {
        if (analyticsReporters != null && !analyticsReporters.isEmpty()) {
            stopAnalyticsListener();
            subscriptions = new CompositeSubscription();
            for (AnalyticsReporter reporter : analyticsReporters) {
                reporter.updateConsentStatus(consentStatus);
                subscriptions.add(reporter.listenForEvents(analyticsEvents));
            }
        }
    }

    /**
     * Unsubscribing the composite cancels every reporter subscription at once; nulling the field
     * lets hasAnalyticsListener report false.
     */
    public static void stopAnalyticsListener() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * True only when a composite exists, holds at least one subscription and has not been
     * unsubscribed.
     */
    public static boolean hasAnalyticsListener() {
        return subscriptions != null && subscriptions.hasSubscriptions() && !subscriptions.isUnsubscribed();
    }

    /**
     * Delegates with null metadata; the overload below delegates with a null page name.
     */
    public static void sendPageViewEvent(String pageName) {
        AnalyticsManager.sendPageViewEvent(pageName, null);
    }

    public static void sendPageViewEvent(Map<AnalyticsMetadata, Object> metadata) {
        AnalyticsManager.sendPageViewEvent(null, metadata);
    }

    /**
     * Emitted as TRACK_STATE; either argument may be null and is passed to PageViewEvent as given.
     */
    public static void sendPageViewEvent(String pageName, @Nullable Map<AnalyticsMetadata, Object> metadata) {
        analyticsEvents.onNext(new AnalyticsEvent<>(
                AnalyticsEvent.EventType.TRACK_STATE, new PageViewEvent(pageName, metadata)));
    }

    /**
     * Emitted as TRACK_USER_ACTION with the login or logout type.
     */
    public static void sendUserEvent(AnalyticsUserEventType event, Map<AnalyticsMetadata, Object> metadata) {
        analyticsEvents.onNext(new AnalyticsEvent<>(
                AnalyticsEvent.EventType.TRACK_USER_ACTION, new UserEvent(event, metadata)));
    }

    /**
     * Emitted as TRACK_ACTION; the type's text, such as "ratecontent", identifies the action.
     */
    public static void sendActionEvent(AnalyticsEventType event, Map<AnalyticsMetadata, Object> metadata) {
        analyticsEvents.onNext(new AnalyticsEvent<>(
                AnalyticsEvent.EventType.TRACK_ACTION, new ActionEvent(event, metadata)));
    }

    /**
     * Emitted as TRACK_PLAY; PlayEvent comes from the events package and carries only the
     * metadata.
     */
    public static void sendPlayEvent(Map<AnalyticsMetadata, Object> metadata) {
        analyticsEvents.onNext(new AnalyticsEvent<>(
                AnalyticsEvent.EventType.TRACK_PLAY, new PlayEvent(metadata)));
    }

    /**
     * Applied directly to every reporter rather than sent through the stream, so it takes effect
     * even when no listener is running.
     */
    public static void setUser(User user) {
        for (AnalyticsReporter reporter : analyticsReporters) {
            reporter.setUser(user);
        }
    }

    public static void setSubProfile(UserSubProfile subProfile) {
        for (AnalyticsReporter reporter : analyticsReporters) {
            reporter.setSubProfile(subProfile);
        }
    }

    /**
     * Drops at most one leading and one trailing character when str starts or ends with c, so c is
     * expected to be one character; "/a/b/" with "/" gives "a/b". str must be non-null and must
     * not equal c alone, since that gives substring(1, 0).
     */
    static String stripHeadAndTail(String str, String c) {
        return str.substring(str.startsWith(c) ? 1 : 0, str.length() - (str.endsWith(c) ? 1 : 0));
    }

    // METADATA BUILDERS

    public static Map<AnalyticsMetadata, Object> getMetadata(PagePath page) {
        // Smallest builder: holds only the page path text.
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, page.toString());
        return metadata;
    }

    public static Map<AnalyticsMetadata, Object> getMetadata(PagePath page, String buttonName) {
        // buttonName is stored as given, including null.
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, page.toString());
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_BUTTON_NAME, buttonName);
        return metadata;
    }

    public static Map<AnalyticsMetadata, Object> getMetadata(AnalyticsFiamSection fiamSection) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PARENT_PAGE_PATH, fiamSection);
        return metadata;
    }

    /**
     * Builds a path-like button name: "/id/<idType>" when idType is non-empty, then the target's
     * path if a target is given (the ids are then ignored), else "/category/<categoryId>"
     * optionally followed by "/asset/<assetId>", or "/asset/<assetId>" alone. Example: idType "x",
     * no target, categoryId "12", assetId "34" gives "/id/x/category/12/asset/34"; with everything
     * empty the button name is "".
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(PagePath page, String idType,
             @Nullable Target target, @Nullable String assetId, @Nullable String categoryId) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, page.toString());

        StringBuilder buttonName = new StringBuilder();

        if (!TextUtils.isEmpty(idType)) {
            buttonName.append("/id/");
            buttonName.append(idType);
        }

        if (target != null) {
            buttonName.append(target.getPath());
        } else {
            if (!TextUtils.isEmpty(categoryId)) {
                buttonName.append("/category/");
                buttonName.append(categoryId);

                if (!TextUtils.isEmpty(assetId)) {
                    buttonName.append("/asset/");
                    buttonName.append(assetId);
                }
            } else if (!TextUtils.isEmpty(assetId)) {
                buttonName.append("/asset/");
                buttonName.append(assetId);
            }
        }

        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_BUTTON_NAME, buttonName.toString());
        return metadata;
    }

    /**
     * Numeric variant where zero or negative means absent. Unlike the string overload, the asset
     * id is appended only inside the category branch, so idType 0, assetId 5, categoryId 0 yields
     * an empty button name.
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(PagePath page, long idType, long assetId, long categoryId) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, page.toString());

        StringBuilder buttonName = new StringBuilder();

        if (idType > 0) {
            buttonName.append("/id/");
            buttonName.append(idType);
        }

        if (categoryId > 0) {
            buttonName.append("/category/");
            buttonName.append(categoryId);

            if (assetId > 0) {
                buttonName.append("/asset/");
                buttonName.append(assetId);
            }
        }
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_BUTTON_NAME, buttonName.toString());
        return metadata;
    }

    public static Map<AnalyticsMetadata, Object> getMetadata(String page, AnalyticsComponentName component, long positionId, int positionIndex) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        // A null page still adds the key with a null value; otherwise the page is lowercased, e.g.
        // "Etusivu" becomes "etusivu".
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, page != null ? page.toLowerCase() : null);
        if (component != null) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_NAME, component.toString());
        }
        // The component id is added only when positive, but the position index below is stored
        // even when zero or negative.
        if (positionId > 0) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_ID, positionId);
        }
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_POSITION_ID, positionIndex);

        return metadata;
    }

    /**
     * With a null promoResult only the component name and position index are set; otherwise the id
     * and parent category are added when positive and the parent asset type is stored without a
     * check.
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(AnalyticsComponentName component, PromoResult promoResult, int positionIndex) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        if (component != null) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_NAME, component.toString());
        }
        if (promoResult != null) {
            if (promoResult.getId() > 0) {
                metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_ID, promoResult.getId());
            }
            if (promoResult.getParentCategoryId() > 0) {
                metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CATEGORY_ID, promoResult.getParentCategoryId());
            }
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_ASSET_TYPE, promoResult.getParentAssetType());
        }
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CURATED_COMPONENT_POSITION_ID, positionIndex);

        return metadata;
    }

    /**
     * A null user gives an empty map rather than a null entry.
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(User user) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();
        if (user != null) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_USER, user);
        }
        return metadata;
    }

    /**
     * video must be non-null because it is dereferenced at once; the id and main category are
     * added only when positive, and the type is always stored.
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(Video video) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();

        if (video.getId() > 0) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_ASSET_ID, video.getId());
        }

        if (video.getMainCategoryId() > 0) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CATEGORY_ID, video.getMainCategoryId());
        }

        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_ASSET_TYPE, video.getType());
        return metadata;
    }

    /**
     * category must be non-null; every category map is tagged with the PROGRAMS section as parent
     * page path.
     */
    public static Map<AnalyticsMetadata, Object> getMetadata(Category category) {
        Map<AnalyticsMetadata, Object> metadata = new HashMap<>();

        if (category.getId() > 0) {
            metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_CATEGORY_ID, category.getId());
        }

        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_ASSET_TYPE, category.getType());
        metadata.put(AnalyticsMetadata.ANALYTICS_METADATA_PARENT_PAGE_PATH, AnalyticsManager.AnalyticsFiamSection.PROGRAMS);
        return metadata;
    }

    /**
     * Contract each reporter implements; AnalyticsManager calls these methods on every registered
     * reporter in list order.
     */
    interface AnalyticsReporter {
        // Applies the user's consent choices to this reporter.
        void updateConsentStatus(@NonNull Map<ConsentType, Boolean> allConsents);

        /**
         * The returned subscription is added to the manager's composite and cancelled when the
         * listener stops, so it must be the reporter's live subscription to the given stream.
         */
        @NonNull
        Subscription listenForEvents(@NonNull Observable<AnalyticsEvent> analyticsEvents);

        void setUser(@Nullable User user);

        void setSubProfile(@Nullable UserSubProfile subProfile);
    }
}
