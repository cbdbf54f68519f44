/*
 * Decides whether a video can be played by a given user and which icon its listing shows.
 * getPlayStatus derives a playable flag from the video's channel flag, playback URL and live
 * broadcast time. resolveStatus then combines that flag with an access check: a missing user
 * facing a FREE_LOGIN group means login is needed, and otherwise checkGroupAccess compares the
 * video's product groups with the user's products. getStatusIcon maps the resulting Status to a
 * drawable.
 */
package fi.welnevik;

import androidx.annotation.Nullable;

import com.google.common.collect.Iterables;

import fi.welnevik.domain.Product;
import fi.welnevik.domain.ProductGroup;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;

import java.util.List;

public class AssetPlayStatus {
    public static Status resolveStatus(@Nullable List<ProductGroup> groups, @Nullable User user, boolean playable) {
        // Checked before access, so a logged-out user with any FREE_LOGIN group gets a login
        // status even when a FREE_NOLOGIN group would grant access. For example, groups
        // [FREE_LOGIN], a null user and playable true give PLAYABLE_LOGIN_NEEDED.
        if (user == null && hasFreeLoginGroup(groups)) {
            return playable ? Status.PLAYABLE_LOGIN_NEEDED : Status.UNPLAYABLE_LOGIN_NEEDED;
        } else if (!checkGroupAccess(groups, user, false)) {
            return playable ? Status.PLAYABLE_ACCESS_MISSING : Status.UNPLAYABLE_ACCESS_MISSING;
        }

        return playable ? Status.PLAYABLE : Status.UNPLAYABLE;
    }

    public static Status getPlayStatus(Video video, @Nullable User user) {
        if (video.isChannel()) {
            return resolveStatus(video.getProductGroups(), user, true);
        } else {
            if (video.getPlaybackUrl() != null) {
                // With a playback URL, the video counts as playable only once its live broadcast
                // time has passed. A URL with no broadcast time still resolves as unplayable.
                if (video.getLiveBroadcastTime() != null && video.getLiveBroadcastTime().isBeforeNow()) {
                    return resolveStatus(video.getProductGroups(), user, true);
                } else {
                    return resolveStatus(video.getProductGroups(), user, false);
                }
            } else {
                // A live broadcast that has already started but has no playback URL is UNPLAYABLE
                // outright, skipping the access and login checks.
                if (video.getLiveBroadcastTime() != null && video.getLiveBroadcastTime().isBeforeNow()) {
                    return Status.UNPLAYABLE;
                }

                return resolveStatus(video.getProductGroups(), user, false);
            }
        }
    }

    public static boolean isAccessible(Video video, @Nullable User user) {
        return hasAccess(video, user, false);
    }

    public static boolean hasAccess(Video video, @Nullable User user, boolean countFreeLoginGroups) {
        return checkGroupAccess(video.getProductGroups(), user, countFreeLoginGroups);
    }

    private static boolean checkGroupAccess(@Nullable List<ProductGroup> groups, @Nullable User user, boolean countFreeLoginGroups) {
        // A null or empty group list means the video is open to everyone, including a null user.
        if (groups == null || groups.isEmpty()) {
            return true;
        }

        // Order matters here. Any FREE_NOLOGIN group grants access before FREE_LOGIN or product
        // checks run. A FREE_LOGIN group then grants access when countFreeLoginGroups is set or a
        // user exists, without looking at products.
        if (Iterables.any(groups, AssetPlayStatus::isFreeNoLoginGroup)) {
            return true;
        } else if (Iterables.any(groups, AssetPlayStatus::isFreeLoginGroup)) {
            return countFreeLoginGroups || user != null;
        }

        // Otherwise access needs a user who owns a product whose group id equals the id of one of
        // the video's groups.
        return user != null && Iterables.any(user.getProducts(), product -> containsProductGroup(groups, product));
    }

    public static boolean isFreeWithoutLogin(Video video) {
        // A null or empty group list counts as free; otherwise any single FREE_NOLOGIN group is
        // enough.
        if (video.getProductGroups() == null || video.getProductGroups().isEmpty()) {
            return true;
        }

        return Iterables.any(video.getProductGroups(), AssetPlayStatus::isNoLoginGroup);
    }

    private static boolean hasFreeLoginGroup(@Nullable List<ProductGroup> groups) {
        // A null list has no FREE_LOGIN group. An empty list also gives false through
        // Iterables.any.
        if (groups == null) {
            return false;
        }

        return Iterables.any(groups, AssetPlayStatus::isLoginGroup);
    }

    private static boolean isNoLoginGroup(final ProductGroup productGroup) {
        // Each group must have a non-null access type, or this comparison throws.
        return productGroup.getAccessType().equals("FREE_NOLOGIN");
    }

    private static boolean containsProductGroup(List<ProductGroup> groups, Product product) {
        return Iterables.any(groups, productGroup -> matchesProductGroup(product, productGroup));
    }

    private static boolean matchesProductGroup(final Product product, final ProductGroup productGroup) {
        return productGroup.getId() == product.getGroupId();
    }

    private static boolean isLoginGroup(final ProductGroup productGroup) {
        return productGroup.getAccessType().equals("FREE_LOGIN");
    }

    private static boolean isFreeNoLoginGroup(final ProductGroup productGroup) {
        return productGroup.getAccessType().equals("FREE_NOLOGIN");
    }

    private static boolean isFreeLoginGroup(final ProductGroup productGroup) {
        return productGroup.getAccessType().equals("FREE_LOGIN");
    }

    /**
     * Only the locked and play statuses have icons. UNPLAYABLE and UNPLAYABLE_LOGIN_NEEDED return
     * -1, which callers must treat as no icon.
     */
    public static int getStatusIcon(Video video, @Nullable User user) {
        Status status = getPlayStatus(video, user);
        switch (status) {
            case PLAYABLE_ACCESS_MISSING:
            case UNPLAYABLE_ACCESS_MISSING:
                return R.drawable.ic_locked_asset;
            case PLAYABLE:
            case PLAYABLE_LOGIN_NEEDED:
                return R.drawable.ic_play_asset;
            default:
                return -1;
        }
    }

    public enum Status {
        UNPLAYABLE,
        UNPLAYABLE_ACCESS_MISSING,
        UNPLAYABLE_LOGIN_NEEDED,
        PLAYABLE,
        PLAYABLE_ACCESS_MISSING,
        PLAYABLE_LOGIN_NEEDED
    }
}
