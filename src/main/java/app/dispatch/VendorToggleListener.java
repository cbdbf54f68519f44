/*
 * Check-change listener on a holder of type l_2 that writes a vendor choice for the trimmed id in
 * H0 to the SDK in G0. Mode 0 updates vendor consent, and any other mode updates legitimate
 * interest. After the update, a UI event (type 15 for consent, 16 for legitimate interest) is sent
 * to O0 only when the matching flag, P0 or Q0, is true, and an error is logged if O0 is null.
 */
package app.dispatch;

import android.widget.CompoundButton;

import a.a.a.a.a.b.a_2;
import a.a.a.a.a.b.b_2;
import a.a.a.a.b.d.c.l_2;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;

public final class VendorToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final l_2 host;

    public VendorToggleListener(l_2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        l_2 obj = this.host;
        switch (mode) {
            case 0:
                l_2 recyclerHolder = obj;
                // The id is trimmed, so whitespace around it in the JSON does not yield a
                // different vendor id.
                String optString = recyclerHolder.H0.optString("id").trim();
                recyclerHolder.G0.updateVendorConsent(optString, isChecked);
                // The SDK has already been updated even when P0 is false; the flag only decides
                // whether the event is sent.
                if (recyclerHolder.P0) {
                    b_2 consentEvent = new b_2(15);
                    consentEvent.b = optString;
                    // Same event layout as the purpose listener: vendor id in b, 1 or 0 for the
                    // new state in c.
                    consentEvent.c = isChecked ? 1 : 0;
                    a_2 consentCallback = recyclerHolder.O0;
                    if (consentCallback != null) {
                        consentCallback.a(consentEvent);
                    } else {
                        OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                    }
                }
                recyclerHolder.I0.getClass();
                return;
            default:
                l_2 recyclerHolder2 = obj;
                String optString3 = recyclerHolder2.H0.optString("id").trim();
                recyclerHolder2.G0.updateVendorLegitInterest(optString3, isChecked);
                // Mirrors mode 0, but it is gated by Q0 and returns straight after sending or
                // logging.
                if (recyclerHolder2.Q0) {
                    b_2 consentEvent2 = new b_2(16);
                    consentEvent2.b = optString3;
                    consentEvent2.c = isChecked ? 1 : 0;
                    a_2 consentCallback2 = recyclerHolder2.O0;
                    if (consentCallback2 != null) {
                        consentCallback2.a(consentEvent2);
                        return;
                    } else {
                        OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
