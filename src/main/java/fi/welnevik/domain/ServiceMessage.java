/*
 * Holds one service message as it arrives from JSON (Gson names map the type values) and decides
 * whether it should be shown. getType derives a type, and the matches methods test the conditions
 * block against an asset, a category, a path, a user or the app version. Two methods record and
 * query, in the default shared preferences keyed by the message id, whether the user has already
 * seen it. A null conditions object places no restriction in the user, version and whitelist
 * checks, but makes every page check false.
 */
package fi.welnevik.domain;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;
import org.parceler.Parcel;

@Parcel
public class ServiceMessage {

    public enum NotificationType {
        @SerializedName("info") INFO,
        @SerializedName("emergency") EMERGENCY,
        @SerializedName("uutiset") UUTISET
    }

    public long assetId;
    public String color;
    public ServiceMessageConditions conditions;
    public List<Image> images;
    public long id;
    public String plainText;
    public DateTime published;
    public NotificationType type;
    public String title;
    public Target target;

    public ServiceMessage() {
    }

    public long getAssetId() {
        return assetId;
    }

    public long getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getPlainText() {
        return plainText;
    }

    public DateTime getPublished() {
        return published;
    }

    public Target getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    @NonNull
    public NotificationType getType() {
        if (type != null) {
            return type;
        }
        // fall back to the color field when no type is given
        if (color != null) {
            // Only "orange" in any letter case maps to EMERGENCY; any other color, for example
            // "blue", gives INFO, so UUTISET comes only from the type field.
            return color.equalsIgnoreCase("orange") ? NotificationType.EMERGENCY : NotificationType.INFO;
        }

        return NotificationType.INFO;
    }

    public boolean hasLoggedOutCondition() {
        return conditions != null && conditions.getLoginStatus() == ServiceMessageConditions.LoginStatus.LOGGED_OUT;
    }

    public boolean hasPageCondition() {
        // True when the category, asset or path list is non-empty; product group and product id
        // lists do not count as page conditions.
        return hasCategoriesCondition() || hasAssetCondition() || hasPathsCondition();
    }

    public boolean hasUserSeenThisServiceMessage(Context context) {
        // The seen flag is a boolean preference keyed by the decimal id, so id 42 uses key "42",
        // which is the same key userHasSeenThisServiceMessage writes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(Long.toString(id), false);
    }

    private boolean hasAssetCondition() {
        return conditions != null && !conditions.getAssets().isEmpty();
    }

    private boolean hasCategoriesCondition() {
        return conditions != null && !conditions.getCategories().isEmpty();
    }

    private boolean hasPathsCondition() {
        return conditions != null && !conditions.getPaths().isEmpty();
    }

    private boolean hasProductGroupCondition() {
        return !conditions.getProductGroups().isEmpty();
    }

    private boolean hasProductIdCondition() {
        return !conditions.getProductIds().isEmpty();
    }

    public boolean isWhitelisted() {
        // messages without conditions are always allowed
        return conditions == null || conditions.getWhitelisted();
    }

    public boolean matchesAssetCondition(final long assetId) {

        if (!hasAssetCondition()) {
            return false;
        }

        final String assetIdString = Long.toString(assetId);

        // The asset id is compared as its decimal string, ignoring case, so 1234 matches an entry
        // "1234"; null entries are skipped.
        return Iterables.any(conditions.getAssets(), asset -> asset != null && asset.equalsIgnoreCase(assetIdString));
    }

    public boolean matchesCategoryCondition(final long categoryId) {
        if (!hasCategoriesCondition()) {
            return false;
        }

        final String categoryIdString = Long.toString(categoryId);

        return Iterables.any(conditions.getCategories(), category -> category != null && category.equalsIgnoreCase(categoryIdString));
    }

    public boolean matchesPathCondition(final String path) {
        // The path has to equal an entry exactly apart from letter case; there is no prefix or
        // pattern matching, and a null path matches nothing.
        return hasPathsCondition() && Iterables.any(conditions.getPaths(), p -> p != null && p.equalsIgnoreCase(path));
    }

    public boolean matchesUserCondition(User user) {

        if (conditions == null) {
            return true;
        }

        // A null user is treated the same as a logged-out user.
        boolean loggedIn = user != null && user.isLoggedIn();

        // A LOGGED_OUT condition decides on its own: every other user check is skipped and only
        // logged-out users pass.
        if (conditions.getLoginStatus() == ServiceMessageConditions.LoginStatus.LOGGED_OUT) {
            return !loggedIn;
        }

        if (loggedIn) {

            if (conditions.getSubscriptionStatus() != null) {
                // The user's active-subscription flag must equal whether the condition asks for
                // ACTIVE; any other status requires the user to have no active subscription.
                if (user.hasActiveSubscription() != (conditions.getSubscriptionStatus() == ServiceMessageConditions.SubscriptionStatus.ACTIVE)) {
                    return false;
                }
            }

            if (conditions.getHvod() != null) {
                if (conditions.getHvod().booleanValue() != UserStatusKt.isHvod(user)) {
                    return false;
                }
            }

            if (conditions.getVip() != null) {
                if (conditions.getVip().booleanValue() != UserStatusKt.isVip(user)) {
                    return false;
                }
            }

            if (hasProductGroupCondition()) {
                // With product groups listed, the result is returned at once: true if any of the
                // user's products has a group id whose decimal string matches an entry, ignoring
                // case.
                return Iterables.any(user.getProducts(), product -> Iterables.any(conditions.getProductGroups(), s -> s.equalsIgnoreCase(Long.toString(product.getGroupId().longValue()))));
            }
        } else {
            // Logged-out users fail a LOGGED_IN status, any subscription status or any product
            // group list; the hvod and vip flags are only checked for logged-in users.
            if (conditions.getLoginStatus() == ServiceMessageConditions.LoginStatus.LOGGED_IN) {
                return false;
            }
            if (conditions.getSubscriptionStatus() != null) {
                return false;
            }
            if (hasProductGroupCondition()) {
                return false;
            }
        }

        return true;
    }

    public boolean matchesVersionCondition() {
        if (conditions == null) {
            return true;
        } else {
            // The version is a fixed value checked inclusively, so a message whose min or max
            // equals it still passes.
            final long appVersion = 207441;
            return conditions.getMinAppVersion() <= appVersion && conditions.getMaxAppVersion() >= appVersion;
        }
    }

    public void userHasSeenThisServiceMessage(Context context) {
        // apply writes to disk in the background, but the new value is visible at once to
        // hasUserSeenThisServiceMessage through the same preferences.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(String.valueOf(id), true).apply();
    }
}
