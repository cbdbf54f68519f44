/*
 * Keeps everything the dialog shows in its arguments Bundle, so the dialog can be rebuilt after
 * the fragment is recreated. The factories store the type's name, its extra message id, its error
 * code and the close and return URL settings. onCreateDialog reads them back to compose the text
 * and buttons. OK opens the return URL when one is set, then finishes the host activity only if
 * closing was asked for.
 */
package common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import fi.welnevik.R;
import fi.welnevik.errors.ErrorType;

/**
 * The player's error dialog for an {@link ErrorType.Type}: its title and message, the extra message
 * and error code the type was given, and a link where the type has one. OK closes the player when
 * asked to, or goes to the return URL the player was opened with.
 */
public class PlaybackErrorDialog extends DialogFragment {

    /**
     * The type is stored by its enum name and read back with valueOf, so renaming a constant makes
     * a restored dialog throw.
     */
    private static final String TYPE = "type";
    private static final String ADDITIONAL_MESSAGE = "additional_message";
    private static final String ERROR_CODE = "error_code";
    private static final String CLOSE_PLAYER = "close_player";
    private static final String RETURN_URL = "return_url";

    public static PlaybackErrorDialog create(ErrorType.Type type, boolean closePlayer) {
        Bundle args = arguments(type);
        args.putBoolean(CLOSE_PLAYER, closePlayer);
        PlaybackErrorDialog dialog = new PlaybackErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Closing is always on here, so OK opens the URL and then finishes the player.
     */
    public static PlaybackErrorDialog withReturnUrl(ErrorType.Type type, String returnUrl) {
        Bundle args = arguments(type);
        args.putBoolean(CLOSE_PLAYER, true);
        args.putString(RETURN_URL, returnUrl);
        PlaybackErrorDialog dialog = new PlaybackErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private static Bundle arguments(ErrorType.Type type) {
        Bundle args = new Bundle();
        args.putString(TYPE, type.name());
        // onCreateDialog treats -1 in either of these values as not given.
        args.putInt(ADDITIONAL_MESSAGE, type.getAdditionalMsg());
        args.putInt(ERROR_CODE, type.getErrorCode());
        return args;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ErrorType.Type type = ErrorType.Type.valueOf(args.getString(TYPE));
        StringBuilder message = new StringBuilder();
        if (type.messageRes != -1) {
            message.append(getString(type.messageRes));
        }
        // Parts join only after earlier text: message "Error", extra "Try again" and code 42 give
        // "Error\nTry again (42)"; code 42 alone gives "(42)".
        int additional = args.getInt(ADDITIONAL_MESSAGE, -1);
        if (additional != -1) {
            message.append(message.length() > 0 ? "\n" : "").append(getString(additional));
        }
        int code = args.getInt(ERROR_CODE, -1);
        if (code != -1) {
            message.append(message.length() > 0 ? " " : "").append("(").append(code).append(")");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.general__ok, (dialog, which) -> onOk());
        if (type.titleRes != -1) {
            builder.setTitle(type.titleRes);
        }
        if (type.getUrl() != null) {
            builder.setNeutralButton(R.string.playback_error_read_more, (dialog, which) -> open(type.getUrl()));
        }
        // Back and outside taps cannot close the dialog, so it ends only through its buttons and
        // OK's handling runs.
        setCancelable(false);
        return builder.create();
    }

    private void onOk() {
        String returnUrl = requireArguments().getString(RETURN_URL);
        // An absent or empty URL opens nothing; the activity still finishes when closing was asked
        // for.
        if (!TextUtils.isEmpty(returnUrl)) {
            open(returnUrl);
        }
        FragmentActivity activity = getActivity();
        if (activity != null && requireArguments().getBoolean(CLOSE_PLAYER)) {
            activity.finish();
        }
    }

    /**
     * When no app can open the URL, the failure is reported and the dialog carries on.
     */
    private void open(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.report(e);
        }
    }
}
