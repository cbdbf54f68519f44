/*
 * Turns the app's analytics events into Adobe Mobile SDK calls. listenForEvents subscribes to the
 * event stream and routes each event by its type: page views go to trackState, actions to
 * reportEvent, and login or logout to trackUserEvent. trackState and reportEvent both begin with
 * addCommonMetadata, which reads the user id, sub-profile and mapped tags stored by setUser and
 * setSubProfile, so those setters must run first for the values to appear. Both then build a
 * colon-separated name, derive hierarchy keys from it, and send a map keyed by the enum texts.
 */
package fi.welnevik.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.mobile.Config;
import com.adobe.mobile.VisitorID;
import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;

import fi.welnevik.ConsentType;
import fi.welnevik.domain.ProgramType;
import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.util.LinkTracker;

import common.ErrorReporter;
import common.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class AdobeAnalytics implements AnalyticsManager.AnalyticsReporter {

    public static final String AdobeStreamingService = "katsomo";
    public static final String AdobeBrand = "katsomo";
    public static final String AdobeWebsite = AdobeBrand + " android";
    public static final String AdobeFinnpanel = "1";
    /**
     * Flag value written under event keys and the default-profile key to mark them as set.
     */
    private static final String AdobeMetadataValueSet = "1";

    /**
     * Set by setUser from the user's tags; null when there is no user or when no tag key is
     * recognized.
     */
    private Map<String, String> mappedAnalyticsTags;
    private String userId;
    private UserSubProfile userSubProfile;

    /**
     * Registers the device id as the user identifier and hands the SDK the context, once, when the
     * reporter is built.
     */
    public AdobeAnalytics(Context context) {
        final String deviceId = DeviceUtils.getDeviceId();
        Config.setUserIdentifier(deviceId);
        Config.setContext(context);
    }

    /**
     * Fills the fields shared by every state and action. Login status is always written: logged
     * in, with the id, when setUser stored one, and logged out otherwise. Mapped tags go in last,
     * so they replace any earlier key of the same name; callers add their own keys after this
     * call, so theirs win over these.
     */
    private void addCommonMetadata(Map<String, Object> contextData) {
        // Base information
        contextData.put(AdobeMetadata.ADOBE_METADATA_WEBSITE.toString(), AdobeWebsite);
        contextData.put(AdobeMetadata.ADOBE_METADATA_BRAND.toString(), AdobeBrand);
        // Formatted as a version name followed by a build number in parentheses.
        contextData.put(
                AdobeMetadata.ADOBE_METADATA_APP_VERSION.toString(),
                String.format(Locale.getDefault(), "%s (%d)", "3.3.13", 207441)
        );

        // User related information
        if (userId != null) {
            contextData.put(AdobeMetadata.ADOBE_METADATA_USER_ID.toString(), userId);
            contextData.put(AdobeMetadata.ADOBE_METADATA_LOGIN_STATUS.toString(), AdobeMetadataLoginStatus.LOGGED_IN.toString());
        }
        else {
            contextData.put(AdobeMetadata.ADOBE_METADATA_LOGIN_STATUS.toString(), AdobeMetadataLoginStatus.LOGGED_OUT.toString());
        }

        // SubProfile related information
        if (userSubProfile != null) {
            contextData.put(AdobeMetadata.ADOBE_METADATA_SUBPROFILE_ID.toString(), userSubProfile.subProfileId);
            // '1' for the default profile, '0' for any other.
            contextData.put(
                    AdobeMetadata.ADOBE_METADATA_DEFAULT_PROFILE.toString(),
                    userSubProfile.defaultProfile ? AdobeMetadataValueSet : "0");
        }

        // Misc information
        if (mappedAnalyticsTags != null) {
            contextData.putAll(mappedAnalyticsTags);
        }
    }

    /**
     * Renames the recognized tag keys to their SVOD context keys and drops all others. Returns
     * null, not an empty map, when the input is null or empty or when no key was recognized;
     * setUser stores that null and addCommonMetadata then skips the tags. Example: one recognized
     * key plus one unknown key yields a map of one entry.
     */
    public static HashMap<String, String> getMappedAnalyticsTags(Map<String, String> analyticsTags) {
        HashMap<String, String> mappedTags = null;

        if (analyticsTags != null && analyticsTags.size() > 0) {
            mappedTags = new HashMap<>();
            for (Map.Entry<String, String> entry : analyticsTags.entrySet()) {
                switch (entry.getKey()) {
                    case "cmore_ilmainen":
                        mappedTags.put(AdobeMetadataSvod.ADOBE_METADATA_SVOD_FREE.toString(), entry.getValue());
                        break;
                    case "cmore_tuote":
                        mappedTags.put(AdobeMetadataSvod.ADOBE_METADATA_SVOD_PRODUCT.toString(), entry.getValue());
                        break;
                    case "cmore_koodi":
                        mappedTags.put(AdobeMetadataSvod.ADOBE_METADATA_SVOD_CODE.toString(), entry.getValue());
                        break;
                    default:
                        // Not yet mapped
                        break;
                }
            }
        }

        return mappedTags != null && mappedTags.size() > 0 ? mappedTags : null;
    }

    /**
     * Builds cumulative hierarchy levels from a colon-separated name. For 'a:b:c' the levels are
     * 'a', 'a:b', 'a:b:c', and the last is repeated to fill five, so hier1 to hier5 hold a, a:b,
     * a:b:c, a:b:c, a:b:c. A name with more than five parts yields one key per part, beyond five.
     */
    private Map<String, String> parseAdobeHierarchyMetadata(String brand) {

        // Split all parts of the brand
        String[] brandParts = brand.split(":");
        ArrayList<String> hierParts = new ArrayList<>();

        // Generate all sub-path levels
        String currentLevel = "";
        for (int i = 0; i < brandParts.length; i++) {
            if (i != 0) {
                currentLevel += ":";
            }
            currentLevel += brandParts[i];
            hierParts.add(currentLevel);
        }

        // Ensure there's at least 5 hier levels
        while (hierParts.size() < 5) {
            hierParts.add(currentLevel);
        }

        Map<String, String> adobeHierarchyMetadata = new HashMap<>();

        // Map to proper hier paths
        for (int i = 0; i < hierParts.size(); i++) {
            // Each key is the base hierarchy text with a 1-based index appended.
            adobeHierarchyMetadata.put(AdobeMetadata.ADOBE_METADATA_HIERARCHY_BASE.toString() + (i + 1), hierParts.get(i));
        }

        return adobeHierarchyMetadata;
    }

    /**
     * Sends one action. The action name is the brand plus the event type, later extended by
     * category and asset ids; the page name is the brand plus the reportified page path, and the
     * hierarchy keys come from the page name, not the action name. Each handled type sets its own
     * event key to '1'; other types are sent with the common data only.
     */
    private void reportEvent(AnalyticsManager.AnalyticsEventType type, Map<AnalyticsManager.AnalyticsMetadata, Object> analyticsMetadata) {
        // The ids are read and cast up front whatever the type, so present values must be Longs;
        // they are used only when an asset type is present.
        long assetId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_ID, 0L);
        long categoryId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_CATEGORY_ID, 0L);
        ProgramType programType = (ProgramType) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_TYPE, null);

        // Target page name
        String pageName = AdobeBrand;
        // Action name
        String name = AdobeBrand + ":" + type.toString();
        Map<String, Object> contextData = new HashMap<>();

        addCommonMetadata(contextData);

        // Append page path
        String pagePath = (String) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PAGE_PATH, "");
        // The path is reportified, passed through stripHeadAndTail with ':' and appended only when
        // non-empty, so an empty path leaves the page name as the bare brand.
        pagePath = AnalyticsManager.stripHeadAndTail(reportify(pagePath), ":");
        if (!TextUtils.isEmpty(pagePath)) {
            pageName += ":" + pagePath;
        }

        contextData.put(AdobeMetadata.ADOBE_METADATA_PAGE_NAME.toString(), pageName);

        // Adobe hierarchy levels derived from the page name
        contextData.putAll(parseAdobeHierarchyMetadata(pageName));

        switch (type) {

            case ACCESS_DENIED:
                contextData.put(AdobeMetadataEvent.ACCESS_DENIED.toString(), AdobeMetadataValueSet);
                break;

            case LOGIN:
                contextData.put(AdobeMetadataEvent.LOGIN.toString(), AdobeMetadataValueSet);
                break;

            case PASSWORD_RESET:
                contextData.put(AdobeMetadataEvent.PASSWORD_RESET.toString(), AdobeMetadataValueSet);
                break;

            case DOWNLOAD_VIDEO_START:
                contextData.put(AdobeMetadataEvent.DOWNLOAD_VIDEO_START.toString(), AdobeMetadataValueSet);
                break;

            case DOWNLOAD_VIDEO_CANCEL:
                contextData.put(AdobeMetadataEvent.DOWNLOAD_VIDEO_CANCEL.toString(), AdobeMetadataValueSet);
                break;

            case DOWNLOAD_VIDEO_COMPLETE:
                contextData.put(AdobeMetadataEvent.DOWNLOAD_VIDEO_COMPLETE.toString(), AdobeMetadataValueSet);
                break;

            case UPDATE_OFFLINE_LICENSE:
                contextData.put(AdobeMetadataEvent.UPDATE_OFFLINE_LICENSE.toString(), AdobeMetadataValueSet);
                break;

            case RATE_CONTENT:
                // Rating goes as the value and the event is just a flag that rating action has taken place
                int rating = (Integer) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_CONTENT_RATING, 0);
                // With no rating in the metadata the default 0 is sent as '0'.
                contextData.put(AdobeMetadata.ADOBE_METADATA_CONTENT_RATING.toString(), String.valueOf(rating));
                contextData.put(AdobeMetadataEvent.RATE_CONTENT.toString(), AdobeMetadataValueSet);
                break;

            case USER_SURVEY_SEND:
                // -1 is the absent marker; only positive ids are sent, so a zero or negative id
                // leaves the key out.
                long surveyId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_SURVEY_ID, -1L);
                if (surveyId > 0) {
                    contextData.put(AdobeMetadata.ADOBE_METADATA_SURVEY_ID.toString(), String.valueOf(surveyId));
                }

                String scores = (String) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_SURVEY_SCORE, null);
                if (scores != null) {
                    contextData.put(AdobeMetadata.ADOBE_METADATA_SURVEY_SCORE.toString(), scores);
                }

                // The submit flag is set even when neither id nor score is present.
                contextData.put(AdobeMetadataEvent.SUBMIT_SURVEY_RESPONSE.toString(), AdobeMetadataValueSet);
                break;

            case USER_SURVEY_CLOSE:
                // This reuses the variable declared in the case above; switch cases share one
                // scope, so it is assigned here rather than redeclared.
                surveyId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_SURVEY_ID, -1L);
                if (surveyId > 0) {
                    contextData.put(AdobeMetadata.ADOBE_METADATA_SURVEY_ID.toString(), String.valueOf(surveyId));
                }

                contextData.put(AdobeMetadataEvent.SKIP_SURVEY.toString(), AdobeMetadataValueSet);
                break;

            default:
                break;
        }

        if (programType != null) {
            // Asset details are appended last
            contextData.put(AdobeMetadata.ADOBE_METADATA_ASSET_TYPE.toString(), programType.toAdobeString());

            // Ids of 0, the default when absent, are skipped. Example: category 12 and asset 345
            // append ':12:345' to the action name, category always before asset.
            if (categoryId > 0) {
                name += ":" + categoryId;
                contextData.put(AdobeMetadata.ADOBE_METADATA_CATEGORY_ID.toString(), String.valueOf(categoryId));
            }

            if (assetId > 0) {
                name += ":" + assetId;
                contextData.put(AdobeMetadata.ADOBE_METADATA_ASSET_ID.toString(), String.valueOf(assetId));
            }
        }

        Analytics.trackAction(name, contextData);
    }

    /**
     * Normalizes free text into a path: lowercases it, removes any colons and spaces, turns
     * slashes into colons, then hands the result to stripHeadAndTail with ':'. Removing colons
     * first means only slashes become separators. Example: 'Movies/Action Films/' becomes
     * 'movies:actionfilms:' before that trim. str must not be null.
     */
    private static String reportify(String str) {
        return AnalyticsManager.stripHeadAndTail(
                str.toLowerCase().replace(":", "").replace(" ", "").replace("/", ":"),
                ":");
    }

    /**
     * Sends one page view. The name grows as brand, reportified state, asset type, category id and
     * asset id, each joined by ':'; the finished name serves as both page name and hierarchy
     * source, so here the hierarchy levels include the asset parts. Example: state 'Series/Drama',
     * a program type, category 12 and asset 345 give 'brand:series:drama:<type>:12:345'.
     */
    private void trackState(String state, Map<AnalyticsManager.AnalyticsMetadata, Object> analyticsMetadata) {
        String pagePath = null;
        if (!TextUtils.isEmpty(state)) {
            pagePath = reportify(state);
        }

        String name = AdobeBrand;
        Map<String, Object> contextData = new HashMap<>();

        addCommonMetadata(contextData);

        // Append page path
        if (!TextUtils.isEmpty(pagePath)) {
            name = name + ":" + pagePath;
        }

        ProgramType programType = (ProgramType) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_TYPE, null);
        if (programType != null) {
            name += ":" + programType.toAdobeString();
            contextData.put(AdobeMetadata.ADOBE_METADATA_ASSET_TYPE.toString(), programType.toAdobeString());

            long assetId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_ASSET_ID, 0L);
            long categoryId = (Long) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_CATEGORY_ID, 0L);

            if (categoryId > 0) {
                name += ":" + categoryId;
                contextData.put(AdobeMetadata.ADOBE_METADATA_CATEGORY_ID.toString(), String.valueOf(categoryId));
            }

            if (assetId > 0) {
                name += ":" + assetId;
                contextData.put(AdobeMetadata.ADOBE_METADATA_ASSET_ID.toString(), String.valueOf(assetId));
            }
        }

        // The push id is sent only when it is a non-empty String, and in reportified form; a value
        // of any other type is ignored.
        Object pushId = AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID, null);
        if (pushId instanceof String) {
            String pushStr = (String) pushId;
            if (!TextUtils.isEmpty(pushStr)) {
                pushId = reportify(pushStr);
                contextData.put(AdobeMetadata.ADOBE_METADATA_PUSH_ID.toString(), (String) pushId);
            }
        }

        // Adobe hierarchy levels derived from the page name
        contextData.putAll(parseAdobeHierarchyMetadata(name));

        // Page name
        contextData.put(AdobeMetadata.ADOBE_METADATA_PAGE_NAME.toString(), name);

        // Append params collected by the link tracker
        LinkTracker linkTracker = LinkTracker.INSTANCE;
        // Link-tracker params go in after all other keys, so a param with the same key overrides
        // them.
        contextData.putAll(linkTracker.getParams());

        Analytics.trackState(name, contextData);

        // Reset only after sending, so the collected params go with this page view and are not
        // carried into the next one.
        linkTracker.reset();
    }

    /**
     * Syncs the user id as the visitor identifier under 'userid', marked authenticated on login
     * and logged out on logout. Nothing happens when the metadata holds no user or for any other
     * user event type.
     */
    private void trackUserEvent(AnalyticsManager.AnalyticsUserEventType type, Map<AnalyticsManager.AnalyticsMetadata, Object> analyticsMetadata) {
        User user = (User) AnalyticsUtil.getMetadata(analyticsMetadata, AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_USER, null);
        if (user != null) {
            switch (type) {
                case LOGIN:
                    Visitor.syncIdentifier("userid", String.valueOf(user.getUserId()), VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
                    break;

                case LOGOUT:
                    Visitor.syncIdentifier("userid", String.valueOf(user.getUserId()), VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
                    break;

                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public Subscription listenForEvents(Observable<AnalyticsEvent> events) {
        // Buffers events the handler has not yet consumed instead of failing on backpressure. Each
        // value is cast to the class its type implies, so producers must pair types and values
        // that way; types not listed are ignored. An exception from a handler reaches the error
        // callback, which logs it, and under the Rx contract the subscription then ends and later
        // events are not reported.
        return events.onBackpressureBuffer().subscribe(analyticsEvent -> {
            switch (analyticsEvent.getType()) {

                case TRACK_STATE:
                    PageViewEvent event = (PageViewEvent) analyticsEvent.getValue();
                    trackState(event.getEventName(), event.getMetadata());
                    break;

                case TRACK_USER_ACTION:
                    UserEvent userEvent = (UserEvent) analyticsEvent.getValue();
                    trackUserEvent(userEvent.getEventType(), userEvent.getMetadata());
                    break;

                case TRACK_ACTION:
                    ActionEvent actionEvent = (ActionEvent) analyticsEvent.getValue();
                    reportEvent(actionEvent.getEventType(), actionEvent.getMetadata());
                    break;
            }
        }, e -> {
            Log.d("AdobeAnalytics", "Failed to handle analyticsEvent");
            ErrorReporter.logError("AdobeAnalytics", "Error when receiving analyticsEvents");
            ErrorReporter.logException(e);
        });
    }

    @Override
    public void updateConsentStatus(@NonNull Map<ConsentType, Boolean> consents) {

    }

    @Override
    public void setSubProfile(@Nullable UserSubProfile subProfile) {
        // Read by addCommonMetadata on each later event; null drops the sub-profile keys.
        this.userSubProfile = subProfile;
    }

    @Override
    public void setUser(@Nullable User user) {
        // Tags are mapped from the given user, and cleared when no user is given.
        if (user != null) {
            // Id and tags change together, so both always come from the same user.
            this.userId = String.valueOf(user.getUserId());
            this.mappedAnalyticsTags = getMappedAnalyticsTags(user.getAnalyticsTags());
        }
        else {
            this.userId = null;
            this.mappedAnalyticsTags = null;
        }
    }

    /**
     * Context keys for the tags getMappedAnalyticsTags recognizes; toString returns the key.
     */
    public enum AdobeMetadataSvod {

        ADOBE_METADATA_SVOD_FREE("digitalData.product.cmoreilmainen"),
        ADOBE_METADATA_SVOD_PRODUCT("digitalData.product.cmoretuote"),
        ADOBE_METADATA_SVOD_CODE("digitalData.product.cmorekoodi");

        private final String text;

        AdobeMetadataSvod(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    /**
     * Context-data keys; toString gives the key text used in the maps sent to the SDK.
     */
    public enum AdobeMetadata {

        ADOBE_METADATA_PAGE_NAME("digitalData.page.name"),
        ADOBE_METADATA_BRAND("digitalData.page.brand"),

        ADOBE_METADATA_CONTENT_FILTER("digitalData.contentFilter"),

        ADOBE_METADATA_CURATED_COMPONENT_POSITION_ID("digitalData.media.positionId"),

        ADOBE_METADATA_CURATED_COMPONENT_ID("digitalData.media.collectionId"),

        ADOBE_METADATA_CURATED_COMPONENT_NAME("digitalData.compElement"),

        ADOBE_METADATA_ASSET_TYPE("digitalData.coremedia.videotype"),
        ADOBE_METADATA_CATEGORY_ID("digitalData.media.categoryId"),
        ADOBE_METADATA_ASSET_ID("digitalData.media.assetId"),
        ADOBE_METADATA_WEBSITE("digitalData.page.website"),

        ADOBE_METADATA_NAVIGATION_PATH("digitalData.naviElement"),

        ADOBE_METADATA_SEARCH_QUERY("digitalData.page.searchTerm"),

        // Number of search results
        ADOBE_METADATA_NUM_SEARCH_RESULTS("digitalData.page.searchResults"),

        /**
         * Prefix only; parseAdobeHierarchyMetadata appends 1, 2, 3 and so on to form each level
         * key.
         */
        ADOBE_METADATA_HIERARCHY_BASE("digitalData.page.hier"),
        ADOBE_METADATA_USER_ID("digitalData.user.id"),
        ADOBE_METADATA_STREAMING_SERVICE("digitalData.streamingService"),

        // Values: `kirjautunut sisaan` (logged in) / `ei kirjautunut sisaan` (logged out)
        ADOBE_METADATA_LOGIN_STATUS("digitalData.page.login"),

        ADOBE_METADATA_SUBPROFILE_ID("digitalData.eVar79"),
        ADOBE_METADATA_CONTENT_RATING("digitalData.eVar81"),
        ADOBE_METADATA_DEFAULT_PROFILE("digitalData.eVar82"),
        ADOBE_METADATA_APP_VERSION("digitalData.eVar85"),
        ADOBE_METADATA_FINNPANEL("digitalData.finnpanel"),
        ADOBE_METADATA_PUSH_ID("digitalData.prop27"),
        ADOBE_METADATA_SURVEY_ID("digitalData.prop29"),
        ADOBE_METADATA_SURVEY_SCORE("digitalData.prop30");

        private final String text;

        AdobeMetadata(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    /**
     * Values written under the login-status key by addCommonMetadata.
     */
    private enum AdobeMetadataLoginStatus {

        LOGGED_IN("kirjautunut sisaan"),
        LOGGED_OUT("ei kirjautunut sisaan");

        private String value;

        AdobeMetadataLoginStatus(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Flag keys that reportEvent sets to '1', one per handled action type; the two survey types
     * map to the submit and skip entries.
     */
    private enum AdobeMetadataEvent {

        ACCESS_DENIED("digitalData.events.event15"),
        LOGIN("digitalData.events.event1"),
        PASSWORD_RESET("digitalData.events.event23"),
        DOWNLOAD_VIDEO_START("digitalData.events.event29"),
        DOWNLOAD_VIDEO_CANCEL("digitalData.events.event49"),
        DOWNLOAD_VIDEO_COMPLETE("digitalData.events.event30"),
        UPDATE_OFFLINE_LICENSE("digitalData.events.event36"),
        RATE_CONTENT("digitalData.events.event31"),
        SUBMIT_SURVEY_RESPONSE("digitalData.events.event56"),
        SKIP_SURVEY("digitalData.events.event57");

        private final String text;

        AdobeMetadataEvent(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

}
