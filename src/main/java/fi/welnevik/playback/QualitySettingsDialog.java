/*
 * Builds the stream quality dialog for live or on-demand playback: a list of quality rows from
 * StreamQualityService and, when requested, a compatibility-mode switch backed by
 * SecurityLevelService. Tapping a row, flipping the switch, pressing close or cancelling stores
 * any change and pushes a SettingsChanged value through one shared subject. Create it with
 * getInstance so its arguments exist, and subscribe through getQualityObservable before showing
 * it, because values are not replayed.
 */
package fi.welnevik.playback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import fi.welnevik.R;
import fi.welnevik.domain.QualityOption;

import java.util.List;

import fi.welnevik.util.AppAlertDialogBuilder;

import rx.Observable;
import rx.subjects.PublishSubject;

public class QualitySettingsDialog extends DialogFragment {

    /**
     * Argument keys written by getInstance and read back in onCreateDialog; Android restores the
     * arguments bundle when the fragment is recreated.
     */
    private static final String IS_LIVE = "is_live";
    private static final String L1_SUPPORTED = "l1_supported";

    /**
     * A PublishSubject delivers each value only to observers subscribed at that moment, so an
     * observer added after a click misses that value.
     */
    private PublishSubject<SettingsChanged> qualityChangeSubject = PublishSubject.create();

    /**
     * QUALITY follows a stored quality change, SECURITY_LEVEL a compatibility-mode change, and
     * NONE a close, a cancel or a tap on the row that is already selected.
     */
    public enum SettingsChanged {
        QUALITY, SECURITY_LEVEL, NONE
    }

    /**
     * Inflates one row per option; a null option is the default entry and shows the default title.
     * Tapping an unselected row stores the choice and emits QUALITY, tapping the selected row
     * emits NONE without writing, and both close the dialog.
     */
    private void addButton(LinearLayout root, boolean isLive, final QualityOption option, boolean selected) {
        final TextView itemButton = (TextView) getActivity().getLayoutInflater().inflate(R.layout.video_drawer_item_dark, root, false);
        itemButton.setSelected(selected);
        itemButton.setText(option != null ? option.getName() : getString(R.string.quality_title_default));
        itemButton.setOnClickListener(view -> {
            if (!selected) {
                // With a null option this removes the stored name, so playback returns to the
                // default quality.
                StreamQualityService.setQualityPreference(option, isLive);
                qualityChangeSubject.onNext(SettingsChanged.QUALITY);
            } else {
                qualityChangeSubject.onNext(SettingsChanged.NONE);
            }
            dismiss();
        });
        root.addView(itemButton);
    }

    private void addQualityOptions(LinearLayout root, final boolean isLive) {
        List<QualityOption> qualityOptions = StreamQualityService.getQualities(isLive);
        if (qualityOptions == null || qualityOptions.isEmpty())
            return;
        // Rows are matched against this by reference, which relies on getQualityPreference
        // returning an element of the list read just above.
        QualityOption selected = StreamQualityService.getQualityPreference(isLive);

        // Add Default quality option button.
        addButton(root, isLive, null, selected == null);

        for (QualityOption qualityOption : qualityOptions) {
            addButton(root, isLive, qualityOption, qualityOption == selected);
        }

    }

    /* Public methods */

    public static QualitySettingsDialog getInstance(boolean isLive, boolean l1Supported) {
        Bundle args = new Bundle();
        args.putBoolean(IS_LIVE, isLive);
        args.putBoolean(L1_SUPPORTED, l1Supported);

        QualitySettingsDialog qualitySettingsDialog = new QualitySettingsDialog();
        qualitySettingsDialog.setArguments(args);

        return qualitySettingsDialog;
    }

    public Observable<SettingsChanged> getQualityObservable() {
        return qualityChangeSubject;
    }

    /* Super methods */

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        qualityChangeSubject.onNext(SettingsChanged.NONE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument counts as false, which hides that section.
        boolean isLive = getArguments().getBoolean(IS_LIVE, false);
        boolean hasQualities = StreamQualityService.hasQualities(isLive);
        boolean l1Supported = getArguments().getBoolean(L1_SUPPORTED, false);

        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_settings_stream_quality, null, false);

        // Title
        TextView title = root.findViewById(R.id.title);
        title.setText(getString(isLive ? R.string.quality_title_live : R.string.quality_title_vod));

        // Qualities
        LinearLayout qualitiesLayout = root.findViewById(R.id.qualities);
        // hasQualities and addQualityOptions read the same list, so the section is shown only when
        // it will have rows.
        if (hasQualities) {
            qualitiesLayout.setVisibility(View.VISIBLE);
            addQualityOptions(qualitiesLayout, isLive);
        } else {
            qualitiesLayout.setVisibility(View.GONE);
        }

        // Compatibility mode switch.
        SwitchCompat compatSwitch = root.findViewById(R.id.compatibility_mode_switch);
        if (l1Supported) {
            compatSwitch.setVisibility(View.VISIBLE);
            // The switch shows the compatibility flag, whose stored key depends on the API level
            // inside SecurityLevelService.
            compatSwitch.setChecked(SecurityLevelService.isCompatibilityMode());
            compatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SecurityLevelService.setCompatibilityMode(isChecked);
                // The flag is saved and the event sent at once, and the dialog closes 500 ms
                // later.
                qualityChangeSubject.onNext(SettingsChanged.SECURITY_LEVEL);
                // Dismiss the dialog after a short delay.
                new Handler().postDelayed(this::dismiss, 500);
            });
        } else {
            compatSwitch.setVisibility(View.GONE);
        }

        // Divider
        View separator = root.findViewById(R.id.setting_separator);
        // The divider is needed only when both the quality list and the switch are visible.
        if (hasQualities && l1Supported) {
            separator.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
        }

        // Settings dialog
        return new AppAlertDialogBuilder(getContext(), R.style.Theme_Katsomo_Dialog_Dark)
                .setView(root)
                .setPositiveButton(R.string.close, (dialog, which) -> {
                    // The close button emits NONE, just as cancelling does.
                    qualityChangeSubject.onNext(SettingsChanged.NONE);
                    dialog.dismiss();
                })
                .create();
    }
}
