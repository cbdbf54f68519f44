/*
 * Dialog that asks whether to start playback at live or at the beginning, and reports the choice
 * through an optional PositionListener. Either button reports its Position and then dismisses;
 * cancelling the dialog reports CANCEL instead.
 */
package fi.welnevik.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import fi.welnevik.R;
import fi.welnevik.util.AppAlertDialogBuilder;

public class LiveStartPositionDialog extends DialogFragment {

    /**
     * May be null; each report is skipped while no listener is set.
     */
    private PositionListener listener;

    public enum Position {
        CANCEL, LIVE, BEGINNING
    }

    private void onLiveClicked(View v) {
        if (listener != null) {
            listener.onPositionSelected(Position.LIVE);
        }
        
        // dismiss() does not go through onCancel, so a button choice is reported only once.
        dismiss();
    }

    private void onBeginningClicked(View v) {
        if (listener != null) {
            listener.onPositionSelected(Position.BEGINNING);
        }

        dismiss();
    }

    public void setPositionListener(PositionListener listener) {
        this.listener = listener;
    }

    public interface PositionListener {
        void onPositionSelected(@NonNull final Position position);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            // Reached on back press or an outside touch, which lets the caller tell closing apart
            // from a choice.
            listener.onPositionSelected(Position.CANCEL);                
        }
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Null parent because the alert dialog adds this view to its own container.
        View layout = inflater.inflate(R.layout.dialog_live_start_position, null, false);

        layout.findViewById(R.id.liveButton).setOnClickListener(v -> onLiveClicked(v));
        layout.findViewById(R.id.beginningButton).setOnClickListener(v -> onBeginningClicked(v));

        // A separate inflated view used as the title.
        TextView titleView = (TextView) inflater.inflate(R.layout.center_text_view, null);
        titleView.setText(R.string.playback_start_title);

        return new AppAlertDialogBuilder(getContext(), R.style.Theme_Katsomo_Dialog)
                .setCustomTitle(titleView)
                .setView(layout)
                .create();
    }
}
