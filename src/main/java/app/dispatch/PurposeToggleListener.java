/*
 * Check-change listener for a host of type f, where mode 0 and all other modes take separate
 * paths. Mode 0 only marks in R0 that the first toggle changed. Other modes store the new
 * legitimate-interest state for the group in B0 through the SDK in A0, send a type 11 UI event to
 * D0 when one is set, carry the change down to subgroups or up to the parent group, refresh the
 * adapter in G0, and mark the legitimate-interest change in R0.
 */
package app.dispatch;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import org.json.JSONException;
import org.json.JSONObject;

import a.a.a.a.a.h_2;
import a.a.a.a.a.b.a_2;
import a.a.a.a.a.b.b_2;
import a.a.a.a.b.d.b.c_2;
import a.a.a.a.b.d.c.f;

public final class PurposeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final f host;

    public PurposeToggleListener(f host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        // R0 records which toggles changed: 1 for the first toggle, 2 for legitimate interest, 3 for both
        int intValue = 3;
        f obj = this.host;
        switch (mode) {
            case 0:
                f purposeFragment = obj;
                int current = purposeFragment.R0;
                // R0 of 0 or 1 becomes 1, while 2 or 3 becomes 3 because intValue keeps its
                // starting value, so a flag already set by the other toggle is kept.
                if (current <= 1) {
                    intValue = 1;
                }
                purposeFragment.R0 = intValue;
                return;
            default:
                f purposeFragment2 = obj;
                // The group's own state is written to the SDK before the event is sent and before
                // any subgroup or parent is touched.
                String optString = purposeFragment2.B0.optString("CustomGroupId");
                purposeFragment2.A0.updatePurposeLegitInterest(optString, isChecked);
                b_2 consentEvent = new b_2(11);
                consentEvent.b = optString;
                // The event carries the group id in b and the new state as 1 for checked or 0 for
                // unchecked in c.
                consentEvent.c = isChecked ? 1 : 0;
                a_2 consentCallback = purposeFragment2.D0;
                if (consentCallback != null) {
                    consentCallback.a(consentEvent);
                } else {
                    OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                }
                // When B0 has SubGroups and h_2.k accepts its Parent value, the same state is
                // copied to the id of every subgroup.
                if (purposeFragment2.B0.has("SubGroups") && h_2.k(purposeFragment2.B0.optString("Parent"))) {
                    OTPublishersHeadlessSDK oTPublishersHeadlessSDK = purposeFragment2.A0;
                    JSONObject jSONObject = purposeFragment2.B0;
                    try {
                        // Any exception stops the loop and is logged, so subgroups after the
                        // failing entry keep their old state.
                        for (int index = 0; index < jSONObject.getJSONArray("SubGroups").length(); index++) {
                            oTPublishersHeadlessSDK.updatePurposeLegitInterest(jSONObject.getJSONArray("SubGroups").getJSONObject(index).optString("CustomGroupId"), isChecked);
                        }
                    } catch (Exception e) {
                        androidx.datastore.preferences.protobuf.a_2.u(e, new StringBuilder("error while updating subgroup LI status on TV, err : "), 6, "OneTrust");
                    }
                } else if (!purposeFragment2.B0.has("SubGroups") && !h_2.k(purposeFragment2.B0.optString("Parent"))) {
                    String optString2 = purposeFragment2.B0.optString("Parent");
                    if (!isChecked) {
                        purposeFragment2.A0.updatePurposeLegitInterest(optString2, false);
                    } else {
                        try {
                            if (c_2.j().f(optString2, purposeFragment2.A0)) {
                                purposeFragment2.A0.updatePurposeLegitInterest(optString2, true);
                            }
                        } catch (JSONException e2) {
                            androidx.datastore.preferences.protobuf.a_2.D(e2, new StringBuilder("error while updating parent LI status on TV, err: "), 6, "OneTrust");
                        }
                    }
                }
                // The adapter is refreshed whichever branch ran, so rows show any parent or
                // subgroup states just changed.
                RecyclerView.Adapter adapter = purposeFragment2.G0;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // R0 of 0 or 2 becomes 2, and 1 or 3 becomes 3, so a flag already set by the first
                // toggle is kept.
                int state = purposeFragment2.R0;
                if (state != 0 && state != 2) {
                    intValue = 3;
                } else {
                    intValue = 2;
                }
                purposeFragment2.R0 = intValue;
                return;
        }
    }
}
