/*
 * Checked exception carrying a reason constant, and each reason supplies a title and a message
 * string resource for display. ErrorType maps any instance to UNSUPPORTED_DEVICE, whose own title
 * and message ids are both -1. The real resource ids sit on getReason().
 */
package fi.welnevik.errors;

import fi.welnevik.R;

/**
 * Exception thrown when device doesn't support video playback.
 */
public class UnsupportedDeviceException extends Exception {

    /**
     * Both reasons share one title resource and differ only in their message.
     */
    public enum UnsupportedDeviceReasonType {
        DRM_NOT_SUPPORTED_ON_DEVICE(R.string.unsupported_device_title_not_supported, R.string.unsupported_device_not_supported_device),
        ROOTED(R.string.unsupported_device_title_not_supported, R.string.unsupported_device_message_rooted);

        private final int titleRes;
        private final int messageRes;

        UnsupportedDeviceReasonType(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    private final UnsupportedDeviceReasonType reason;

    public UnsupportedDeviceException(UnsupportedDeviceReasonType reason) {
        this.reason = reason;
    }

    public UnsupportedDeviceReasonType getReason() {
        return reason;
    }
}
