/*
 * Translates a thrown error into one of the Type constants, each pairing a title and a message
 * string resource, sometimes with an error code, an extra message or a help link. getErrorType
 * tests the error class by class in a fixed order. For HTTP and socket failures it also asks
 * ConnectivityChecker whether the device is online. Type constants are single shared instances, so
 * an error code or extra message set on one stays on that constant. Every caller that later holds
 * the constant sees it, until another branch sets it again.
 */
package fi.welnevik.errors;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import fi.welnevik.R;

import config.AppConfig;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import network.ConnectivityChecker;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorType {

    /**
     * Returns the first match in the chain below, and uses the Context only for the connectivity
     * check. Branches that set no code leave whatever errorCode the constant already holds.
     */
    public static Type getErrorType(Context context, Throwable error) {
        // App-defined error types come first and map straight to a constant without touching its
        // code or extra message.
        if (error instanceof UnsupportedDeviceException) {
            return Type.UNSUPPORTED_DEVICE;
        } else if (error instanceof UnavailableAssetError) {
            return Type.NOT_AVAILABLE;
        } else if (error instanceof GeoLocationError) {
            return Type.GEO_LOCATION;
        } else if (error instanceof ProxyBlockedError) {
            return Type.PROXY_BLOCKED;
        } else if (error instanceof PlayerImplementationError) {
            return Type.PLAYBACK_GENERAL;
        } else if (error instanceof HttpException || error instanceof SocketException ||
            error instanceof SocketTimeoutException || error instanceof UnknownHostException) {
            // HTTP, socket and host-lookup failures split on connectivity. When the device is
            // connected they become ASSET_ERROR with a detail message and code; otherwise they
            // become PLAYBACK_NETWORK with neither set.
            if(ConnectivityChecker.isConnected(context)) {
                Type type = Type.ASSET_ERROR;
                // Only an HttpException with status 404 gets the not-found text. Other statuses,
                // such as 500, and all socket or host errors take the could-not-connect branch.
                if (error instanceof HttpException && ((HttpException) error).code() == 404) {
                    // Error code: 4231
                    type.setAdditionalMsg(R.string.msg_content_not_found);
                    type.setErrorCode(4231);
                } else {
                    // Error code: 4232
                    type.setAdditionalMsg(R.string.msg_could_not_connect);
                    type.setErrorCode(4232);
                }
                return type;
            }else {
                return Type.PLAYBACK_NETWORK;
            }
        } else if (error instanceof UnsupportedDrmException) {
            // Error code: 3231
            Type type = Type.DRM;
            type.setErrorCode(3231);
            return type;
        } else if (error instanceof ExoPlayerInvalidResponseCodeException) {
            // The instanceof test also matches the 400 and 500 subclasses, which add no behavior
            // of their own.
            ExoPlayerInvalidResponseCodeException responseException = (ExoPlayerInvalidResponseCodeException) error;
            // Error code: 34000 + error.responseCode
            Type type = Type.DECODER_EXCEPTION;
            // The code is derived from the response code: 404 gives 34404, and 503 gives 34503.
            type.setErrorCode(34000 + responseException.getResponseCode());
            return type;
        } else if (error instanceof ExoPlayerHighFpsException) {
            return Type.HIGH_FPS_EXCEPTION;
        } else if (error instanceof ExoPlaybackException) {
            // Chooses by the exception's type field, and only the source, renderer and unexpected
            // kinds have their own case.
            switch (((ExoPlaybackException) error).type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    // Error code: 8231
                    Type type = Type.ASSET_ERROR;
                    // The source case reuses the constant and message of the connected network
                    // branch, but with code 8231.
                    type.setAdditionalMsg(R.string.msg_could_not_connect);
                    type.setErrorCode(8231);
                    return type;
                case ExoPlaybackException.TYPE_RENDERER:
                    // Error code: 8331
                    Type rendererException = Type.DECODER_EXCEPTION;
                    rendererException.setErrorCode(8331);
                    return rendererException;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    // Error code: 9231
                    Type unexpectedErrorType = Type.UNKNOWN_ERROR;
                    unexpectedErrorType.setErrorCode(9231);
                    return unexpectedErrorType;
                // Any other type value falls through to DRM with code 7231.
                default:
                    // Error code: 7231
                    Type drmErrorType = Type.DRM;
                    drmErrorType.setErrorCode(7231);
                    return drmErrorType;
            }
        } else {
            // Error code: 6231
            Type unknownErrorType = Type.UNKNOWN_ERROR;
            // Errors that match no branch end here, including plain runtime exceptions.
            unknownErrorType.setErrorCode(6231);
            return unknownErrorType;
        }
    }

    /**
     * Each constant holds a title and a message string resource id. -1 appears where a constant
     * gives no id for that slot, as in UNSUPPORTED_DEVICE.
     */
    public enum Type {
        UNSUPPORTED_DEVICE(-1, -1),
        UNKNOWN_ERROR(R.string.alert_video_failure_title, R.string.alert_drm_failure_message),
        ASSET_ERROR(R.string.alert_video_failure_title, R.string.alert_drm_failure_message),
        DRM(R.string.alert_video_failure_title, R.string.alert_drm_failure_message),
        PLAYBACK_NETWORK(R.string.alert_video_failure_title, R.string.alert_network_failure_message),
        GEO_LOCATION(R.string.alert_video_failure_title, R.string.alert_geo_location_failure_message),
        /**
         * The help URL is built once, when the enum class is first initialized, from whatever
         * AppConfig.getConfig() returns at that moment. Later config changes do not alter it.
         */
        PROXY_BLOCKED(R.string.alert_video_failure_title, R.string.alert_proxy_blocked_failure_message, AppConfig.getConfig().getWebSiteUrl() + "/ohjeet?kysymys=6670068"),
        CATALOG_NETWORK(R.string.alert_catalog_failure_title, R.string.alert_network_failure_message),
        SESSION_INVALIDATED(R.string.alert_session_invalidated_title, R.string.alert_session_invalidated_message),
        ACCESS_TIMER(R.string.access_ended_title, R.string.access_ended_message),
        NOT_AVAILABLE(R.string.alert_video_failure_title, R.string.alert_not_available_message),
        SIGN_IN(R.string.alert_login_failure_title, R.string.alert_drm_failure_message),
        REGISTRATION_NETWORK(R.string.alert_registration_failure_title, R.string.alert_network_failure_message),
        REGISTRATION_FAILURE(R.string.alert_registration_failure_title, R.string.alert_drm_failure_message),
        DATA_FAILURE(R.string.alert_network_failure_title, R.string.alert_network_failure_message),
        GENERAL(R.string.alert_network_failure_title, R.string.alert_network_failure_message),
        STREAMING(R.string.alert_video_failure_title, R.string.alert_video_streaming_failure_player),
        PERMISSION_ERROR(R.string.alert_video_failure_title, R.string.alert_video_permission),
        UNKNOWN_OPERATOR(R.string.alert_network_failure_title, R.string.alert_network_failure_message),
        PLAYBACK_GENERAL(R.string.alert_video_failure_title, R.string.alert_video_streaming_failure_general),
        DECODER_EXCEPTION(R.string.alert_video_failure_title, R.string.msg_could_not_start_content),
        HIGH_FPS_EXCEPTION(R.string.alert_high_fps_failure_title, R.string.alert_high_fps_failure_message),
        OFFLINE_NO_SPACE(R.string.alert_network_failure_title, R.string.alert_offline_no_space),
        OFFLINE_MAX_ITEMS_REACHED(R.string.alert_network_failure_title, R.string.alert_offline_max_items_reached),
        OFFLINE_WRONG_ORDER(R.string.paid_content_title_wrong_order, R.string.paid_content_description_wrong_order),
        SUB_PROFILE_CHANGE(R.string.profile_error_switch, R.string.alert_network_failure_message),
        SUB_PROFILE_REMOVE_FAILED(R.string.profile_error_remove_failed, R.string.alert_network_failure_message),
        SUB_PROFILE_INVALID_NAME(R.string.profile_error_invalid_name, -1),
        SUB_PROFILE_MAX_NUM_REACHED(R.string.profile_error_max_profile_num_reached, -1),
        SUB_PROFILE_CREATE_FAILED(R.string.profile_error_create_failed, R.string.alert_network_failure_message),
        SUB_PROFILE_UPDATE_FAILED(R.string.profile_error_update_failed, R.string.alert_network_failure_message),
        CONTENT_RATING_DISABLED_ERROR(R.string.alert_content_rating_disabled, R.string.alert_drm_failure_message),
        FAVORITES_DISABLED_ERROR(R.string.alert_favorites_disabled, R.string.alert_drm_failure_message);

        public final int titleRes;
        public final int messageRes;
        /**
         * Null for every constant except PROXY_BLOCKED, the only one built with the three-argument
         * constructor.
         */
        public final String url;
        /**
         * The extra message resource and the numeric code both start at -1 and change only through
         * the setters, which getErrorType calls on the shared constant.
         */
        private int additionalMsg = -1;
        private int errorCode = -1;

        public int getAdditionalMsg() {
            return additionalMsg;
        }

        public void setAdditionalMsg(int additionalMsg) {
            this.additionalMsg = additionalMsg;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        Type(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.url = null;
        }

        Type(int titleRes, int messageRes, String url) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
