/*
 * Reacts to the user toggling one of a purpose group's switches in the preference details list. It
 * reads the group's CustomGroupId, records the new state through the adapter's sdk, sends a
 * ConsentEvent to the adapter's eventListener, and recolours the switch. The kind chosen at
 * construction picks one of three paths: the legitimate-interest path, the consent path with its
 * colouring done here, or the consent path that leaves colouring to adapter.setSwitchColors. The
 * sdk, eventListener, context and colour strings are all read from the adapter on each toggle, so
 * changes made to them there apply to the next toggle.
 */
package app.clicks;

import android.content.Context;
import android.graphics.Color;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.datastore.preferences.protobuf.a_2;

import com.onetrust.otpublishers.headless.Internal.Log.OTLogger;

import consent.sdk.internal.core.ui.adapter.PreferenceDetailsAdapter;
import consent.sdk.internal.core.util.StringUtils;
import consent.sdk.internal.core.util.event.ConsentCallback;
import consent.sdk.internal.core.util.event.ConsentEvent;

import fi.welnevik.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged: 0 for the legitimate-interest switch, 1 for the
     * consent switch coloured here, any other value for the consent switch coloured by the
     * adapter.
     */
    public final int kind;
    public final PreferenceDetailsAdapter adapter;
    /**
     * The purpose group this row shows; it must hold a CustomGroupId string or the toggle changes
     * nothing.
     */
    public final JSONObject group;
    /**
     * Row views; the branch decides whether legitInterestSwitch or consentSwitch is recoloured,
     * and the default branch hands the whole holder to the adapter.
     */
    public final PreferenceDetailsAdapter.ViewHolder holder;

    public ConsentSwitchListener(int kind, PreferenceDetailsAdapter.ViewHolder holder, PreferenceDetailsAdapter adapter, JSONObject group) {
        this.kind = kind;
        this.adapter = adapter;
        this.group = group;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                // Legitimate interest switch: store the new state, report it and recolour the switch.
                PreferenceDetailsAdapter adapter = this.adapter;
                JSONObject group = this.group;
                try {
                    // If CustomGroupId is missing, getString throws JSONException and control
                    // jumps to the catch before the SDK, the event or the colours are touched.
                    String groupId = group.getString("CustomGroupId");
                    adapter.sdk.updatePurposeLegitInterest(groupId, isChecked);
                    ConsentEvent consentEvent = new ConsentEvent(11);
                    consentEvent.groupId = groupId;
                    // The new position travels as 1 for on and 0 for off, so switching the control
                    // off reports status 0.
                    consentEvent.status = isChecked ? 1 : 0;
                    // Without a listener the event is not delivered, but the state stored in the
                    // SDK just above still stands.
                    ConsentCallback consentCallback = adapter.eventListener;
                    if (consentCallback != null) {
                        consentCallback.onEvent(consentEvent);
                    } else {
                        OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                    }
                    // The track colour is the same for both states; only the thumb switches
                    // between thumbOnColor and thumbOffColor.
                    String trackColor = adapter.trackColor;
                    Context context = adapter.context;
                    SwitchCompat switchCompat = this.holder.legitInterestSwitch;
                    String thumbColor = isChecked ? adapter.thumbOnColor : adapter.thumbOffColor;
                    // A non-empty colour must be a string Color.parseColor accepts, such as
                    // #RRGGBB; a null or empty one falls back to the light_greyOT resource.
                    if (!StringUtils.isNullOrEmpty(trackColor)) {
                        switchCompat.getTrackDrawable().setTint(Color.parseColor(trackColor));
                    } else {
                        switchCompat.getTrackDrawable().setTint(ContextCompat.getColor(context, R.color.light_greyOT));
                    }
                    // Same rule for the thumb: checking the switch while thumbOnColor is empty
                    // tints the thumb with contentTextColorOT.
                    if (!StringUtils.isNullOrEmpty(thumbColor)) {
                        switchCompat.getThumbDrawable().setTint(Color.parseColor(thumbColor));
                    } else {
                        switchCompat.getThumbDrawable().setTint(ContextCompat.getColor(context, R.color.contentTextColorOT));
                    }
                } catch (JSONException e) {
                    a_2.D(e, new StringBuilder("Error while updating LI status "), 6, "OTPCDetailsAdapter");
                }
                return;
            }
            case 1: {
                // Consent switch: store the new state, report it and recolour the switch.
                PreferenceDetailsAdapter adapter = this.adapter;
                JSONObject group = this.group;
                try {
                    String groupId = group.getString("CustomGroupId");
                    // Same flow as the legitimate-interest branch, except that it writes the
                    // consent state, sends event kind 7 and tints consentSwitch.
                    adapter.sdk.updatePurposeConsent(groupId, isChecked);
                    ConsentEvent consentEvent = new ConsentEvent(7);
                    consentEvent.groupId = groupId;
                    consentEvent.status = isChecked ? 1 : 0;
                    ConsentCallback consentCallback = adapter.eventListener;
                    if (consentCallback != null) {
                        consentCallback.onEvent(consentEvent);
                    } else {
                        OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                    }
                    String trackColor = adapter.trackColor;
                    Context context = adapter.context;
                    SwitchCompat switchCompat = this.holder.consentSwitch;
                    String thumbColor = isChecked ? adapter.thumbOnColor : adapter.thumbOffColor;
                    if (!StringUtils.isNullOrEmpty(trackColor)) {
                        switchCompat.getTrackDrawable().setTint(Color.parseColor(trackColor));
                    } else {
                        switchCompat.getTrackDrawable().setTint(ContextCompat.getColor(context, R.color.light_greyOT));
                    }
                    if (!StringUtils.isNullOrEmpty(thumbColor)) {
                        switchCompat.getThumbDrawable().setTint(Color.parseColor(thumbColor));
                    } else {
                        switchCompat.getThumbDrawable().setTint(ContextCompat.getColor(context, R.color.contentTextColorOT));
                    }
                } catch (JSONException e) {
                    a_2.D(e, new StringBuilder("Error while updating consent status "), 6, "OTPCDetailsAdapter");
                }
                return;
            }
            // Records and reports consent exactly as kind 1 does, then leaves both track and thumb
            // colours to adapter.setSwitchColors, given the checked state and the whole holder.
            default: {
                PreferenceDetailsAdapter adapter = this.adapter;
                JSONObject group = this.group;
                try {
                    String groupId = group.getString("CustomGroupId");
                    adapter.sdk.updatePurposeConsent(groupId, isChecked);
                    ConsentEvent consentEvent = new ConsentEvent(7);
                    consentEvent.groupId = groupId;
                    consentEvent.status = isChecked ? 1 : 0;
                    ConsentCallback consentCallback = adapter.eventListener;
                    if (consentCallback != null) {
                        consentCallback.onEvent(consentEvent);
                    } else {
                        OTLogger.a(6, "OneTrust", "Error on sending UI events, listener set was found to be null.This could be because the activity has been recreated. \n Please set listener to get UI event callbacks.");
                    }
                    adapter.setSwitchColors(isChecked, this.holder);
                } catch (JSONException e) {
                    a_2.D(e, new StringBuilder("Error while updating consent status "), 6, "OTPCDetailsAdapter");
                }
                return;
            }
        }
    }
}
