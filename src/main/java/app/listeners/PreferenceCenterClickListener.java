/*
 * A click handler that opens the preference center of the stored OTPublishersHeadlessSDK for the
 * stored activity and OTConfiguration, then dismisses the stored snackbar.
 */
package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/**
 * Click listener that opens the preference center and then calls b(3) on the snackbar
 */
public final class PreferenceCenterClickListener implements View.OnClickListener {
    /**
     * This is read only by the switch in onClick.
     */
    public final int position;
    public final OTPublishersHeadlessSDK sdk;
    public final FragmentActivity activity;
    public final OTConfiguration config;
    public final Snackbar snackbar;

    public PreferenceCenterClickListener(
            OTPublishersHeadlessSDK sdk,
            FragmentActivity activity,
            OTConfiguration config,
            Snackbar snackbar,
            int position
    ) {
        this.position = position;
        this.sdk = sdk;
        this.activity = activity;
        this.config = config;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        // Both branches make the same two calls in the same order, so a click does the same thing
        // for 0 and for any other position.
        switch (position) {
            case 0: {
                // The preference center is opened first, and the snackbar is dismissed only after
                // this call returns.
                sdk.showPreferenceCenterUI(activity, config);
                snackbar.dismiss();
                break;
            }
            default:
                sdk.showPreferenceCenterUI(activity, config);
                snackbar.dismiss();
        }
    }
}
