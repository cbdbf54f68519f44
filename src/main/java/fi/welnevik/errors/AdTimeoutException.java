/*
 * Checked exception whose message joins an ad ID, a video URI and a reason into one text.
 */
package fi.welnevik.errors;

import android.net.Uri;

public class AdTimeoutException extends Exception {
    public AdTimeoutException(String adId, Uri videoUri, String reason) {
        super("Ad timeout, ad ID: " + adId + ", video URI: " + videoUri + ", reason: " + reason);
    }
}
