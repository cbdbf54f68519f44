package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import fi.welnevik.R;
import fi.welnevik.util.AppAlertDialogBuilder;

/** The dialog that tells the viewer the session has ended and they are signed out. */
public final class LoggedOutDialogFactory {
    private LoggedOutDialogFactory() {
    }

    public static DialogFragment create() {
        return new LoggedOutDialog();
    }

    public static class LoggedOutDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AppAlertDialogBuilder(requireContext(), R.style.Theme_Katsomo_Dialog)
                    .setMessage(R.string.auth__force_logged_out)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .create();
        }
    }
}
