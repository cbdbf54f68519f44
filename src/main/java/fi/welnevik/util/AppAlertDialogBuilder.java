package fi.welnevik.util;

import android.content.Context;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog builder of the app's dialogs: the caller passes the dialog theme
 * (Theme.Katsomo.Dialog or its dark variant).
 */
public class AppAlertDialogBuilder extends AlertDialog.Builder {

    public AppAlertDialogBuilder(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
