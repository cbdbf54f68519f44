/*
 * Shows a dialog that explains why the device can't play. create stores the reason's enum name in
 * the fragment arguments, and onCreateDialog turns that name back into the enum to choose the
 * title and the message. Because the reason lives in the arguments, it survives when the fragment
 * is recreated.
 */
package common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import fi.welnevik.R;
import fi.welnevik.errors.UnsupportedDeviceException;

/** The dialog that tells why this device can't play (no DRM support, rooted); OK closes the player. */
public final class ErrorDialogFactory {

    private ErrorDialogFactory() {
    }

    public static DialogFragment create(UnsupportedDeviceException.UnsupportedDeviceReasonType reason) {
        UnsupportedDeviceDialog dialog = new UnsupportedDeviceDialog();
        Bundle args = new Bundle();
        // The name is stored with name() and read back with valueOf, so the two must use the same
        // constant names. A missing or unknown name makes valueOf throw.
        args.putString(UnsupportedDeviceDialog.REASON, reason.name());
        dialog.setArguments(args);
        return dialog;
    }

    public static class UnsupportedDeviceDialog extends DialogFragment {
        static final String REASON = "reason";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            UnsupportedDeviceException.UnsupportedDeviceReasonType reason =
                    UnsupportedDeviceException.UnsupportedDeviceReasonType.valueOf(
                            requireArguments().getString(REASON));
            // Back presses and outside taps don't dismiss the dialog, so OK is the only way out.
            setCancelable(false);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(reason.getTitleRes())
                    .setMessage(reason.getMessageRes())
                    .setPositiveButton(R.string.general__ok, (dialog, which) -> {
                        // By the time of the click the fragment may be detached, and then
                        // getActivity returns null.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }
}
