/*
 * Handles clicks on rows of the consent preference lists. For kinds 0 and 1, the adapter is a
 * PreferenceDetailsAdapter and the item is its row ViewHolder. The click reads the group at
 * position from the adapter's groups array and passes its parent id, its own id and the current
 * state of one switch to setParentStatus. Any other kind treats the adapter as a GroupListAdapter
 * and the item as the group's JSONObject, and passes the group's data in a Bundle to the adapter's
 * detailsFragment before showing it.
 */
package app.clicks;

import android.os.Bundle;
import android.view.View;

import androidx.datastore.preferences.protobuf.a_2;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import consent.sdk.internal.core.ui.adapter.GroupListAdapter;
import consent.sdk.internal.core.ui.adapter.PreferenceDetailsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetailsClickListener implements View.OnClickListener {
    /**
     * 0 reads consentSwitch, 1 reads secondaryConsentSwitch, and any other value opens the details
     * dialog.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;
    /**
     * A ViewHolder for kinds 0 and 1, a group JSONObject otherwise; a mismatch fails the cast on
     * click.
     */
    public final Object item;

    public DetailsClickListener(RecyclerView.Adapter adapter, int position, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                PreferenceDetailsAdapter detailsAdapter = (PreferenceDetailsAdapter) this.adapter;
                int position = this.position;
                PreferenceDetailsAdapter.ViewHolder holder = (PreferenceDetailsAdapter.ViewHolder) this.item;
                JSONArray groups = detailsAdapter.groups;
                try {
                    // A missing Parent key or a position outside groups throws JSONException and
                    // nothing is set; a missing CustomGroupId is passed as an empty string.
                    detailsAdapter.setParentStatus(groups.getJSONObject(position).getString("Parent"), groups.getJSONObject(position).optString("CustomGroupId", ""), holder.consentSwitch.isChecked(), false);
                } catch (JSONException e) {
                    a_2.D(e, new StringBuilder("Error while setting parent status "), 6, "OTPCDetailsAdapter");
                }
                return;
            }
            case 1: {
                PreferenceDetailsAdapter detailsAdapter = (PreferenceDetailsAdapter) this.adapter;
                int position = this.position;
                PreferenceDetailsAdapter.ViewHolder holder = (PreferenceDetailsAdapter.ViewHolder) this.item;
                JSONArray groups = detailsAdapter.groups;
                try {
                    // Differs from kind 0 only in taking the checked state from
                    // secondaryConsentSwitch.
                    detailsAdapter.setParentStatus(groups.getJSONObject(position).getString("Parent"), groups.getJSONObject(position).optString("CustomGroupId", ""), holder.secondaryConsentSwitch.isChecked(), false);
                } catch (JSONException e) {
                    a_2.D(e, new StringBuilder("Error while setting parent status "), 6, "OTPCDetailsAdapter");
                }
                return;
            }
            default: {
                // Opens the details screen for the clicked group unless it is already shown.
                GroupListAdapter groupListAdapter = (GroupListAdapter) this.adapter;
                int position = this.position;
                JSONObject group = (JSONObject) this.item;
                if (!groupListAdapter.detailsFragment.M()) {
                    Bundle bundle = new Bundle();
                    // The whole group, including any SubGroups array, is passed as JSON text.
                    bundle.putString("SUBGROUP_ARRAY", group.toString());
                    // PARENT_POSITION is added only for groups that have SubGroups, so whatever
                    // reads the bundle must treat it as optional.
                    if (group.has("SubGroups")) {
                        bundle.putInt("PARENT_POSITION", position);
                    }
                    bundle.putString("sdkLevelOptOutShow", groupListAdapter.config.sdkLevelOptOutShow);
                    groupListAdapter.detailsFragment.w0(bundle);
                    // The context must be a FragmentActivity or this cast throws
                    // ClassCastException; OT_PC_DETAILS is the tag the fragment is shown under.
                    groupListAdapter.detailsFragment.show(((FragmentActivity) groupListAdapter.context).getSupportFragmentManager(), "OT_PC_DETAILS");
                    return;
                }
                return;
            }
        }
    }
}
