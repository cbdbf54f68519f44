// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's consent answer on the device. There is no consent server: startSDK succeeds with what is stored.
 * The banner and the preference center are a plain panel with accept and reject buttons laid over the activity.
 */
public class OTPublishersHeadlessSDK {
    private static final String PREFS = "OTPublishersHeadlessSDK";
    private static final String KEY_CONSENT = "consent_status";
    private static final String UI_TAG = "OTPublishersHeadlessSDK.ui";

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(@NonNull Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void startSDK(@NonNull String otStorageLocation, @NonNull String domainIdentifier, @NonNull String languageCode,
                         @Nullable OTSdkParams otSdkParams, @NonNull OTCallback otCallback) {
        // Always calls onSuccess on the main thread and ignores the storage location, domain
        // identifier, language code and params, whereas the library first downloads its consent
        // data and can call onFailure.
        mainHandler.post(() -> otCallback.onSuccess(new OTResponse("OneTrust", 200,
                "Started with the consent stored on this device", null)));
    }

    public void addEventListener(@NonNull OTEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** True until the user has answered. */
    public boolean shouldShowBanner() {
        // Only checks whether an answer is stored, whereas the library also decides from the
        // consent settings it has downloaded.
        return !prefs.contains(KEY_CONSENT);
    }

    /** 1 = consent given, 0 = refused, -1 = not answered yet. */
    public int getConsentStatusForGroupId(@NonNull String groupId) {
        // The group id is ignored, so every group gets the single stored answer, whereas the
        // library keeps a status for each group.
        return prefs.getInt(KEY_CONSENT, -1);
    }

    /** Keeps one vendor's answer (1 = consent, 0 = refused) for the given vendor list ("general", "google", "iab"). */
    public void updateVendorConsent(@NonNull String vendorListMode, @NonNull String vendorId, boolean consent) {
        prefs.edit().putInt("vendor_" + vendorListMode + "_" + vendorId, consent ? 1 : 0).apply();
    }

    /** Keeps one answer (1 = consent, 0 = refused) for every SDK id in [sdkIds]. */
    public void updateAllSDKConsentStatus(@NonNull org.json.JSONArray sdkIds, boolean consent) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < sdkIds.length(); i++) {
            editor.putInt("sdk_" + sdkIds.optString(i), consent ? 1 : 0);
        }
        editor.apply();
    }

    /** Keeps one answer (1 = consent, 0 = refused) for all vendors of the given vendor list. */
    public void updateAllVendorsConsentLocal(@Nullable String vendorListMode, boolean consent) {
        prefs.edit().putInt("vendors_" + vendorListMode, consent ? 1 : 0).apply();
    }

    public void showBannerUI(@NonNull FragmentActivity activity) {
        showPanel(activity, false);
    }

    public void showPreferenceCenterUI(@NonNull FragmentActivity activity) {
        showPanel(activity, true);
    }

    public void dismissUI(@NonNull FragmentActivity activity) {
        View panel = activity.getWindow().getDecorView().findViewWithTag(UI_TAG);
        if (panel != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    private void showPanel(FragmentActivity activity, boolean preferenceCenter) {
        dismissUI(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setTag(UI_TAG);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(preferenceCenter ? "Privacy settings" : "Your privacy");
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        panel.addView(title);
        TextView message = new TextView(activity);
        message.setText("Choose whether this app may store and use data about your use for analytics and advertising.");
        message.setTextColor(Color.DKGRAY);
        panel.addView(message);

        Button accept = new Button(activity);
        accept.setText(preferenceCenter ? "Allow all" : "Accept all");
        accept.setOnClickListener(v -> answer(activity, true, preferenceCenter));
        panel.addView(accept);
        Button reject = new Button(activity);
        reject.setText("Reject all");
        reject.setOnClickListener(v -> answer(activity, false, preferenceCenter));
        panel.addView(reject);

        activity.addContentView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        accept.requestFocus();

        OTUIDisplayReason reason = new OTUIDisplayReason(shouldShowBanner() ? 1 : 2,
                shouldShowBanner() ? "No consent answer stored yet" : "Opened to review the stored answer");
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            if (preferenceCenter) {
                listener.onShowPreferenceCenter(reason);
            } else {
                listener.onShowBanner(reason);
            }
        }
    }

    private void answer(FragmentActivity activity, boolean accepted, boolean preferenceCenter) {
        prefs.edit().putInt(KEY_CONSENT, accepted ? 1 : 0).apply();
        dismissUI(activity);
        String interaction = (preferenceCenter ? "Preference Center - " : "Banner - ") + (accepted ? "Allow All" : "Reject All");
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            if (preferenceCenter) {
                if (accepted) listener.onPreferenceCenterAcceptAll(); else listener.onPreferenceCenterRejectAll();
                listener.onHidePreferenceCenter();
            } else {
                if (accepted) listener.onBannerClickedAcceptAll(); else listener.onBannerClickedRejectAll();
                listener.onHideBanner();
            }
            listener.allSDKViewsDismissed(interaction);
        }
    }
}
